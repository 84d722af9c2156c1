/*
 * Keeps the ordered child list of a host container and, on the host's behalf, adds, removes and
 * restacks children, turning each change into undo edits and listener events. Public operations
 * call private underscore methods that take an undo message; a null message records no edit, which
 * is how the edit classes replay changes without recording new ones. Children holds the list,
 * where index 0 is the lowest child in the stack and the last index the highest, and hooks undo
 * and blink relays onto each child. ContainerListeners hooks each added child's component, visual,
 * layer and appearance events, forwards them to one appearance listener, and sends add, remove and
 * restack events to the registered container listeners.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

/**
 * The host passed in is compared with each child's getParent() to decide membership, and it is the
 * source of every container event this manager fires.
 */
class Manager implements LxContainer, LxConstants, Serializable {

  /**
   * These boolean pairs share values, so each edit class compares the flag given to its _undoEdit
   * only against its own pair of names.
   */
  private static final boolean REMOVE = false;
  private static final boolean INSERT = true;
  private static final boolean RAISE = false;
  private static final boolean LOWER = true;


  private static final boolean STEP_UP = false;
  private static final boolean STEP_DOWN = true;
  /**
   * An index of -1 means append; Children.add tests for it, and removeAll records it so its undo
   * edit re-adds items at the end.
   */
  private static final int ADD_AT_END = -1;
  private static final String ADD_UNDO = "addUndo";

  /**
   * One event object of each kind is shared by all Manager instances and reset in place before
   * each dispatch, so a reference kept after a callback later shows other values.
   */
  private static LxAppearanceEvent APP_EVENT = null;
  private static LxContainerEvent CON_EVENT = null;

  private final Children _children = new Children();
  private final ContainerListeners _cont_lstnrs = new ContainerListeners();

  private LxContainer _host;
  /**
   * Each of these three fields holds a single listener; adding another replaces the previous one.
   */
  private ChangeListener _blink_lstnrs = null;
  private UndoableEditListener _undo_lstnrs = null;
  private LxAppearanceListener _appear_lstnrs = null;

 
  Manager(LxContainer host) {   
    _host = host;
  }

  // cache LxAppearanceEvent

  private static LxAppearanceEvent _getAppEvent(LxComponent source, int id) {
    // The first call creates the event and stores it; every later call resets that same object
    // with the new source and id, so a move followed by a resize delivers one identical instance
    // twice.
    LxAppearanceEvent e = null;

    if (APP_EVENT==null) {
      e = new LxAppearanceEvent(source, id);
      APP_EVENT = e;
    } else {
      e = APP_EVENT;
      e._reset(source, id);
    }
    return e;
  }

  // cache LxContainerEvent

  private static LxContainerEvent _getConEvent(Object source,
                                               int ID,
                                               LxComponent child) {
    // Same reuse scheme as _getAppEvent, with the child carried in the event as well.
    LxContainerEvent e = null;

    if (CON_EVENT==null) {
      e = new LxContainerEvent(source, ID, child);
      CON_EVENT = e;
    } else {
      e = CON_EVENT;
      e._reset(source, ID, child);
    }
    return e;
  }

  // flush cached events

  public void resetEventCache() {
    // Resets the cached events to null source, id 0 and null child without discarding them, so
    // they stay cached but no longer refer to components.
    if (CON_EVENT!=null) {
      CON_EVENT._reset(null, 0, null);
    }

    if (APP_EVENT!=null) {
      APP_EVENT._reset(null, 0);
    }
  }

  // public interface

  public void addUndoableEditListener(UndoableEditListener l) {
    // Children added later get the relay in Children.add, which attaches it whenever _undo_lstnrs
    // is non-null.
    _undo_lstnrs = l;

    //
    // connect the listener to all children
    //

    for (int i=0, n=getComponentCount(); i<n; ++i) {
      // Each child gets the shared relay, not l itself, so the child's edits reach l through
      // Children._undo_lstnr.
      getComponent(i).addUndoableEditListener(_children._undo_lstnr);
    }
  }

  public void removeUndoableEditListener(UndoableEditListener l) {
    // Clears the stored undo listener and then detaches the relay from each current child.
    _undo_lstnrs = null;


    //
    // remove the listener from all children
    //

    for (int i=0, n=getComponentCount(); i<n; ++i) {
      getComponent(i).removeUndoableEditListener(_children._undo_lstnr);
    }
  }

  // package interface

  void _addBlinkListener(ChangeListener l) {
    _blink_lstnrs = l;
  }

  int _elementPosition(LxComponent element) {
    // Looks the child up in the storage list with indexOf.
    return _children.getPosition(element);
  }

  //
  // LxContainer members
  //

  private final void _add(LxComponent child, int index, String undomsg) {
    
    // Steps run in a fixed order: detach from the previous parent, insert, record undo, call
    // _addNotify with the host, report blinking, then fire the added event, which also hooks the
    // child's listeners. A child that already has this host as parent returns early with no
    // reordering, edit or event.
    if (child==null) {
      throw new IllegalArgumentException("bad child");
    }

    //
    // component is already child
    //

    if (child.getParent() == _host) {
      return;
    }

    //
    // delete from current parent
    //

    while (child.getParent() != null) {
      // Repeats until getParent() is null, so the removal from the old parent, with whatever edit
      // and event that parent produces, is finished before the child is inserted here.
      child.getParent().remove(child);
    }

    //
    // add to children
    //

    _children.add(child, index);

    //
    // notify undo listeners
    //

    if (undomsg!=null && _undo_lstnrs!=null) {
      // The edit records the index exactly as requested, so an append is stored as ADD_AT_END, not
      // as the resulting position.
      _fireUndo(this, new InsertionEdit(this, child, index, INSERT, undomsg));
    }

    //
    // let the component update attributes if neccessary
    //

    child._addNotify(_host);

    // blink settings might have changed
    _fireBlink(child);

    //
    // fire container changes
    //

    _cont_lstnrs.fireComponentAdded(child);
  }

  private void _fireBlink(LxComponent component) {
    // Sends one ChangeEvent per blinking component; this method runs after both adding and
    // removing.
    if (component.isBlinkingEnabled()) {
      _blink_lstnrs.stateChanged(new ChangeEvent(component));
    }
    // Recurses through nested containers so every blinking descendant of an added or removed
    // subtree is reported too.
    if (component instanceof LxContainer) {
      LxContainer container = (LxContainer) component;
      int n = container.getComponentCount();
      for (int i=0; i<n; ++i){
	_fireBlink(container.getComponent(i));
      }
    }
  }

  private void _fireUndo(Object source, UndoableEdit e) {
    _undo_lstnrs.undoableEditHappened(new UndoableEditEvent(source, e));
  }

  private final void _lower(LxComponent child, String undomsg) {
    // Children.lower returns false when the child is already at index 0; then no undo edit and no
    // restack event are produced.
    if (_children.lower(child)==true) {
      // undo stuff
      if (undomsg!=null && _undo_lstnrs!=null) {
        _fireUndo(this, new RaiseEdit(this, child, LOWER, undomsg));
      }

      //
      // fire message
      //

      _cont_lstnrs.fireComponentRestacked(child);
    }

  }

  private final void _raise(LxComponent child, String undomsg) {
 
      
    // Children.raise returns false when the child is already last, which likewise produces neither
    // edit nor event.
    if (_children.raise(child)==true) {
      
      // undo stuff
      
      if (undomsg!=null && _undo_lstnrs!=null) {
	_fireUndo(this, new RaiseEdit(this, child, RAISE, undomsg));
      }
      
      //
      // fire message
      //
      
      _cont_lstnrs.fireComponentRestacked(child);
    }
  }

  private final void _remove(LxComponent child, int ndx, String undomsg) {

    // ndx is either a known index of child or -1 to look it up; removeAll and remove(int) pass the
    // index they have already found.
    if (child==null) {
      throw new IllegalArgumentException("bad child");
    }

    //
    // component is not a child
    //

    if (child.getParent() != _host) {
      // A component owned by another parent, or by none, is ignored without an event.
      return;
    }

    //
    // report index for redo and remove from children
    //

    int index = (ndx != -1) ? ndx : _children.getIndex(child);
    // Example: children [a,b,c] and remove(b) with ndx -1 give index 1, which the InsertionEdit
    // stores so that replay puts b back at 1.
    _children.remove(index);

    //
    // undo stuff
    //

    if (undomsg!=null && _undo_lstnrs!=null) {
      _fireUndo(this, new InsertionEdit(this, child, index, REMOVE, undomsg));
    }

    // Container listeners are told before _removeNotify runs, the reverse of _add, where
    // _addNotify comes before the added event.
    _cont_lstnrs.fireComponentRemoved(child);
    
    //
    // let the component reset attributes if neccessary
    //

    child._removeNotify();

    _fireBlink(child);
  }

  private final void _stepDown(LxComponent child, String undomsg) {

    if (child==null) {
      throw new IllegalArgumentException("bad child");
    }
    // A child missing from the list throws in Children.stepDown; a child already lowest returns
    // false here and nothing is recorded.
    if (_children.stepDown(child)==false) {
      return;
    }

    //
    // undo stuff
    //

    if (undomsg!=null && _undo_lstnrs!=null) {
      _fireUndo(this, new StepEdit(this, child, STEP_DOWN, undomsg));
    }

    //
    // fire message
    //

    _cont_lstnrs.fireComponentRestacked(child);
  }

  private final void _stepUp(LxComponent child, String undomsg) {

    if (child==null) {
      throw new IllegalArgumentException("bad child");
    }
    // Mirrors _stepDown: a child already highest returns false with no edit or event.
    if (_children.stepUp(child)==false) {
      return;
    }

    // undo stuff

    if (undomsg!=null && _undo_lstnrs!=null) {
      _fireUndo(this, new StepEdit(this, child, STEP_UP, undomsg));
    }

    //
    // fire message
    //

    _cont_lstnrs.fireComponentRestacked(child);
  }

  public void add(LxComponent child) {
    add(child, ADD_AT_END);
  }

  public void add(LxComponent component, int index) {
    // The undo label is the Resources text looked up under ADD_UNDO, with "add" as the second
    // argument, followed by the child's toString.
    _add(component, index, Resources.get(ADD_UNDO, "add")+" "+component.toString());
  }

  public void addAppearanceListener(LxAppearanceListener l) {
    _appear_lstnrs=l;
  }

  public void addContainerListener(LxContainerListener l) {
    // Unlike the appearance listener, container listeners are kept in a list, so several can be
    // registered at once.
    _cont_lstnrs.add(l);
  }

  public LxComponent getComponent(int i) {
    return _children.getChild(i);
  }


  public LxComponent getComponent(String name) {
    // Direct children are matched by name before any nested container is searched; see
    // Children.getChild.
    return _children.getChild(name);
  }

  public int getComponentCount() {
    return _children.getChildrenCount();
  }

  public int getComponentIndex(LxComponent child) {
    return _children.getIndex(child);
  }

  public LxComponent[] getComponents() {
    // Returns a freshly allocated array, so a caller can iterate it while the container changes.
    return _children.toArray();
  }

  public void lower(LxComponent child) {
    // Undo labels for restacking and deletion are built from fixed English words plus the child's
    // toString.
    _lower(child, "lower "+ child.toString());
  }

  public void raise(LxComponent child) {
    _raise(child, "raise "+ child.toString());
  }

  public void remove(LxComponent child) {
    _remove(child, -1, "delete "+ child.toString());
  }

  public void remove(int i) {
    // The child is looked up first; a null result is rejected as a bad index before _remove is
    // called with i.
    LxComponent component = this.getComponent(i);

    if (component==null) {
      throw new IllegalArgumentException("bad index");
    }
    _remove(component, i, "delete "+ component.toString());
  }
  
  public void removeAll() {

    //
    // nothing to remove
    //

    if (_children.getChildrenCount()==0) {
      // An empty container returns before any undo edit is created.
      return;
    }

    //
    // cache children for undo
    //

    LxComponent[] children = _children.toArray();
    int position;

    //
    // remove all children
    //

    for (int i=children.length-1; i>=0; --i) {
      // Walks from the last child down and looks each position up again with getIndex2, because by
      // its turn a child may no longer be in this container.
      position = _children.getIndex2(children[i]);

      //
      // the child is no longer in this container
      //

      if (position==-1) {
        continue;
      }

      //
      // delete the child
      //

      _remove(children[i], position, null);
    }

    //
    // insert the undo edit
    //

    if (_undo_lstnrs != null) {
      // Each _remove above had a null message, so this single edit covers every child; replayed as
      // an insertion, ADD_AT_END appends them in array order, e.g. [a,b,c] returns as a, b, c at
      // the end.
      _fireUndo(this, new InsertionEdit(this, children, ADD_AT_END, REMOVE,
                                        "delete objects"));
    }
  }

  public void removeAppearanceListener(LxAppearanceListener l) {
  }

  public void removeContainerListener(LxContainerListener l) {
    _cont_lstnrs.remove(l);
  }

  public void stepDown(LxComponent child) {
    _stepDown(child, "step down "+ child.toString());
  }

  public void stepUp(LxComponent child) {
    _stepUp(child, "step up "+ child.toString());
  }

  //
  // container listener support
  //

  private final class ContainerListeners extends Listener
                                               implements Serializable {

    //
    // different listener implementations
    //

    private final ChangeListener _visual_lstnr = new SerializableChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // The cast to LxElement matches fireComponentAdded, which registers this listener only on
        // elements.
        LxElement source = (LxElement) e.getSource();
        LxAppearanceEvent ne = Manager._getAppEvent(source, LxAppearanceEvent.COMPONENT_VISUAL_CHANGED);
        _appear_lstnrs.componentVisualChanged(ne);
      }
    };

    private final LxLayerListener _layer_lstnr = new LxLayerListener() {
      public void layerChanged(LxLayerEvent e) {
        LxElement source = (LxElement) e.getSource();
        LxAppearanceEvent ne = Manager._getAppEvent(source, LxAppearanceEvent.COMPONENT_LAYER_CHANGED);
        // The previous layers from the child's layer event are copied into the cached appearance
        // event.
        ne._resetLayers(e._getOldLayers());
        _appear_lstnrs.componentLayerChanged(ne);
      }
    };

    private final LxComponentListener _comp_lstnr = new LxComponentListener() {
      // Hiding or showing is reported per leaf component, through _fireVisibilityChanged, not as
      // one event for a container.
      public void componentHidden(LxComponentEvent e) {
        _fireVisibilityChanged(e.getComponent());
      }

      public void componentMorphed(LxComponentEvent e) {
        LxComponent source = (LxComponent) e.getSource();
        LxAppearanceEvent n = Manager._getAppEvent(source, LxAppearanceEvent.COMPONENT_SHAPE_CHANGED);
        // Unlike componentResized, the old bounds objects from the event are passed on without
        // cloning.
        n._resetBounds(e._getOldBounds2D());
        n._resetStrokedBounds(e._getOldStrokedBounds2D());
	_appear_lstnrs.componentShapeChanged(n);
      }

      public void componentMoved(LxComponentEvent e) {
        // The appearance event carries the center the child had before the move.
        LxComponent source = (LxComponent) e.getSource();
        LxAppearanceEvent n;
        n = Manager._getAppEvent(source, LxAppearanceEvent.COMPONENT_LOCATION_CHANGED);
        n._resetCenter(e._getOldCenter());
        _appear_lstnrs.componentLocationChanged(n);
      }

      public void componentResized(LxComponentEvent e) {
        LxComponent source = (LxComponent) e.getSource();
        LxAppearanceEvent n = Manager._getAppEvent(source, LxAppearanceEvent.COMPONENT_SHAPE_CHANGED);

        Rectangle2D r1 = e._getOldBounds2D();
        Rectangle2D r2 = e._getOldStrokedBounds2D();
        // Each non-null old rectangle is cloned so the cached appearance event holds its own copy;
        // a null bound is passed on as null.
        if (r1!=null) { r1 = (Rectangle2D) r1.clone(); }
        if (r2!=null) { r2 = (Rectangle2D) r2.clone(); }

        n._resetBounds(r1);
        n._resetStrokedBounds(r2);
	_appear_lstnrs.componentShapeChanged(n);
      }

      public void componentShown(LxComponentEvent e) {
        _fireVisibilityChanged(e.getComponent());
      }

      public void componentZoomableChanged(LxComponentEvent e) {
        LxComponent source = (LxComponent) e.getSource();
        LxAppearanceEvent n = Manager._getAppEvent(source, LxAppearanceEvent.COMPONENT_ZOOMABLE_CHANGED);
        _appear_lstnrs.componentZoomableChanged(n);
      }
    };

    //
    // forwards appearance changes of child containers
    //

    private LxAppearanceListener _appear_lstnr = new LxAppearanceListener() {
	// Relays a child container's appearance events unchanged, so changes deep inside nested
	// containers reach this manager's appearance listener.
	public void componentLayerChanged(LxAppearanceEvent e) {
	  _appear_lstnrs.componentLayerChanged(e);
	}
	public void componentLocationChanged(LxAppearanceEvent e) {
	  _appear_lstnrs.componentLocationChanged(e);
	}
	public void componentShapeChanged(LxAppearanceEvent e) {
	  _appear_lstnrs.componentShapeChanged(e);
	}
	public void componentVisibilityChanged(LxAppearanceEvent e) {
	  // Visibility is the exception: it is issued again from this level for each leaf below the
	  // reported component.
	  _fireVisibilityChanged((LxElement) e.getComponent());
	}
	public void componentVisualChanged(LxAppearanceEvent e) {
	  _appear_lstnrs.componentVisualChanged(e);
	}

	public void componentZoomableChanged(LxAppearanceEvent e) {
	  _appear_lstnrs.componentZoomableChanged(e);
	}
    };

    //
    // private members
    //

    private void _fireVisibilityChanged(LxComponent component) {
      // Recurses through containers and fires only for non-container components, so a container
      // with no children yields no visibility event.
      if (component instanceof LxContainer) {
	LxComponent[] c = ((LxContainer) component).getComponents();
	for (int i = 0; i < c.length; i++) {
	  _fireVisibilityChanged(c[i]);
	}
      } else {
	LxAppearanceEvent ne =
	  Manager._getAppEvent(component, LxAppearanceEvent.COMPONENT_VISIBILITY_CHANGED);
	_appear_lstnrs.componentVisibilityChanged(ne);
      }
    }

    //
    // These methods inform the listeners about changes of the
    // children (add, remove, restack)
    //

    public void fireComponentAdded(final LxComponent child) {
      // The component listener is always attached, the visual and layer listeners only to
      // elements, and the appearance relay only to containers; a child that is both gets all of
      // them.
      child.addComponentListener(_comp_lstnr);
      if (child instanceof LxElement) {
	LxElement element = (LxElement) child;
	element.addVisualListener(_visual_lstnr);
	element.addLayerListener(_layer_lstnr);
      }
      if (child instanceof LxContainer) {
	((LxContainer) child).addAppearanceListener(_appear_lstnr);
      }

      // visibility might have changed, e.g. child.setVisible(false);

      _fireVisibilityChanged(child);

      // create event or reuse cached one

      fire(new Listener.Feeder() {
          // getEvent supplies the cached container event reset for this host and child, and fire
          // casts it to deliver componentAdded.
          public Object getEvent(Object x) {
            return Manager._getConEvent(_host, LxContainerEvent.COMPONENT_ADDED,
                                        child);
          }

          public void fire(Object l, Object e) {
            ((LxContainerListener) l).componentAdded((LxContainerEvent) e);
          }
        });
    }

    public void fireComponentRemoved(final LxComponent child) {
      // Detaches the listeners that fireComponentAdded attached before reporting visibility and
      // the removed event.
      child.removeComponentListener(_comp_lstnr);
      if (child instanceof LxElement) {
	LxElement element = (LxElement) child;
	element.removeVisualListener(_visual_lstnr);
	element.removeLayerListener(_layer_lstnr);
      } else {
	((LxContainer) child).removeAppearanceListener(_appear_lstnr);
      }
      _fireVisibilityChanged(child);

      fire(new Listener.Feeder() {
          public Object getEvent(Object x) {
            return Manager._getConEvent(_host,
                                        LxContainerEvent.COMPONENT_REMOVED,
                                        child);
          }

          public void fire(Object l, Object e) {
            ((LxContainerListener) l).componentRemoved((LxContainerEvent) e);
          }
        });
    }

    public void fireComponentRestacked(final LxComponent child) {
      // A restack reports visibility again for the child's leaf components before the restacked
      // event is fired.
      _fireVisibilityChanged(child);

      fire(new Listener.Feeder() {
          public Object getEvent(Object x) {
            return Manager._getConEvent(_host,
                                        LxContainerEvent.COMPONENT_RESTACKED,
                                        child);
          }

          public void fire(Object l, Object e) {
            ((LxContainerListener) l).componentRestacked((LxContainerEvent) e);
          }
        });
    }
  }

  //
  // list of children
  //

  private final class Children implements Serializable {

    //
    // children list
    //

    private final Storage _list = new Storage();

    //
    // different listener implementations
    //

    private final UndoableEditListener _undo_lstnr = new SerializableUndoableEditListener() {
      public void undoableEditHappened(UndoableEditEvent e) {
        // Forwards each child's edit, keeping the child's original event source, to whichever undo
        // listener is set at that moment.
        if (_undo_lstnrs != null) {
          _fireUndo(e.getSource(), (AbstractUndoableEdit) e.getEdit());
        }
      }
    };

    private final PropertyChangeListener _blink_lstnr = new SerializablePropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
	// Only the "blink" property is forwarded; every other property change of the child is ignored.
	if (e.getPropertyName().equals("blink")) {
	  _blink_lstnrs.stateChanged(new ChangeEvent(e.getSource()));
	}
      }
    };

    //
    // public member functions
    //

    public void add(LxComponent child, int index) {
      // Any index other than ADD_AT_END is an insert position that shifts later children up, e.g.
      // inserting x at 0 into [a,b] gives [x,a,b].
      if (index == ADD_AT_END) {
        _list.addElement(child);
      } else {
        _list.insertElementAt(child, index);
      }

      //
      // listen to component property changes
      //

      child.addPropertyChangeListener(_blink_lstnr);

      //
      // connect to listeners
      //

      if (_undo_lstnrs != null) {
        // The undo relay is attached only while an undo listener exists; addUndoableEditListener
        // attaches it to children that were added before then.
        child.addUndoableEditListener(_undo_lstnr);
      }
    }

    public LxComponent getChild(int i) {
      return (LxComponent) _list.elementAt(i);
    }

    public LxComponent getChild(String name) {
      // A null name returns null without searching.
      if (name==null) { return null; }

      int n = getChildrenCount();

      // All direct children are compared first, so a direct child with the name wins over a nested
      // one; among nested matches the first child container in list order wins.
      for (int i=0;i<n;i++) {
	LxComponent child=getChild(i);
	if (name.equals(child.getName())) { return child;}
      }

      for (int i=0;i<n;i++) {
	LxComponent child=getChild(i);
	if (child instanceof LxContainer) {
          LxComponent result = ((LxContainer) child).getComponent(name);
	  if (result != null) {
            return result;
          }
	}
      }
      return null;

    }

    public int getChildrenCount() {
      return _list.size();
    }

    /**
     * Return the position of the specified component within this container.
     * @param child the child to get the index of
     * @return the position of the component if present, -1 otherwise
     */
    public int getIndex(LxComponent child) {

      if (child == null) {
        return -1;
      }
      int n = getChildrenCount();
      for (int i = 0; i < n; i++) {
        // Matches by identity, not by equals.
        if (getChild(i) == child) {
          return i;
        }
      }
      return -1;
    }

    /**
     * Return the position of the specified graph component within this
     * container. Unlike getIndex, this method searches from the end and
     * returns the index of the last appearance of the component in the
     * container. It is used by removeAll().
     * @param child graph component to get the index of
     * @return position of graph component if present, -1 otherwise
     */
    public int getIndex2(LxComponent child) {

      if (child == null) {
        return -1;
      }

      for (int i=getChildrenCount()-1; i>=0; --i) {
        if (getChild(i)==child) {
          return i;
        }
      }
      return -1;
    }

    /**
     * Return the real position of the component within the children list
     * @param child graph component to find
     * @return position of child
     */
    public int getPosition(LxComponent child) {
      return _list.indexOf(child);
    }

    public boolean lower(LxComponent child) {
      //
      // component not in parent
      //

      if (_list.contains(child) == false) {
        // A non-member throws before the list changes.
        throw new IllegalArgumentException("bad child");
      }

      //
      // component is already lowest component
      //

      if (child == _list.firstElement()) {
        return false;
      }

      //
      // lower component
      //

      _list.removeElement(child);
      // Example: [a,b,c] with lower(c) removes c to give [a,b] and inserts it at 0, giving
      // [c,a,b].
      _list.insertElementAt(child, 0);

      return true;
    }

    public boolean raise(LxComponent child) {
      //
      // component not in parent
      //

      if (_list.contains(child) == false) {
        throw new IllegalArgumentException("bad child");
      }

      //
      // component is already highest component
      //

      if (child == _list.lastElement()) {
        return false;
      }

      //
      // raise component
      //

      _list.removeElement(child);
      // The size is read after removeElement, so the insert index is the new end; [a,b,c] with
      // raise(a) gives [b,c] and then [b,c,a].
      _list.insertElementAt(child, _list.size());

      return true;
    }

    public void remove(int i) {
      // getIndex signals absence with -1, so that value is rejected before elementAt is called.
      if (i == -1) {
        throw new IllegalArgumentException("bad item");
      }
      LxComponent component = (LxComponent) _list.elementAt(i);
      _list.removeElementAt(i);

      //
      // disconnect from all listeners
      //

      component.removePropertyChangeListener(_blink_lstnr);
      // Detaches the blink relay and, if an undo listener exists, the undo relay, the ones
      // attached in add.
      if (_undo_lstnrs != null) {
        component.removeUndoableEditListener(_undo_lstnr);
      }
    }

    public boolean stepDown(LxComponent child) {

      //
      // component not in parent
      //

      if (_list.contains(child) == false) {
        throw new IllegalArgumentException("bad child");
      }

      //
      // component is already lowest component
      //

      if (child == _list.firstElement()) {
        return false;
      }

      //
      // step down component
      //

      int n = _list.indexOf(child);
      // The index is read before removal; only later elements shift, so n-1 is still the slot just
      // below: [a,b,c] with stepDown(c) gives n=2, then [a,b], then [a,c,b].
      _list.removeElement(child);
      _list.insertElementAt(child, n - 1);

      return true;
    }

    public boolean stepUp(LxComponent child) {
      //
      // component not in parent
      //

      if (_list.contains(child) == false) {
        throw new IllegalArgumentException("bad child");
      }

      //
      // component is already highest component
      //

      if (child == _list.lastElement()) {
        return false;
      }

      //
      // step up component
      //

      int n = _list.indexOf(child);
      _list.removeElement(child);
      // After removal the element that was at n+1 sits at n, so inserting at n+1 puts the child
      // just above it: [a,b,c] with stepUp(a) gives [b,c], then [b,a,c].
      _list.insertElementAt(child, n + 1);

      return true;
    }

    public LxComponent[] toArray() {
      // The array is sized with getComponentCount, which reads this same list.
      LxComponent[] copy = new LxComponent[getComponentCount()];
      _list.copyInto(copy);

      return copy;
    }
  }

  //
  // edit classes for undo-redo stuff
  //

  private static final class StepEdit extends LooxUndoableEdit {
    private final LxComponent _item;

    public StepEdit(Manager host, LxComponent item,
                    boolean type, String message) {

      super(host, message, type);
      _item = item;
    }

    /**
     * STEP_DOWN is reversed by stepping up and anything else by stepping down, both with null
     * messages so the replay records no new edit.
     */
    void _undoEdit(boolean undo) {
      Manager manager = (Manager) _getHost();
      if (undo==STEP_DOWN) {
        manager._stepUp(_item, null);
      } else {
        manager._stepDown(_item, null);
      }
    }
  }

  private static final class RaiseEdit extends LooxUndoableEdit {
    private final LxComponent _item;

    public RaiseEdit(Manager host, LxComponent item,
                     boolean type, String message) {

      super(host, message, type);
      _item = item;
    }

    void _undoEdit(boolean undo) {
      Manager manager = (Manager) _getHost();
      // RAISE is reversed with _lower and LOWER with _raise, which move the child to the bottom or
      // the top of the stack.
      if (undo==RAISE) {
        manager._lower(_item, null);
      } else {
        manager._raise(_item, null);
      }
    }
  }

  private static final class InsertionEdit extends LooxUndoableEdit {
    private final LxComponent[] _items;
    private final int _index;
    /**
     * Hold the manager and index where the last item's parent had it at the start of the previous
     * _undoEdit; a non-null _oldHost makes the INSERT branch add each removed item back there.
     */
    private Object _oldHost = null;
    private int _oldIndex;

    public InsertionEdit(Manager host, LxComponent item, int index,
                         boolean type, String message) {
      // A single item is wrapped in a one-element array so both constructors share the same
      // fields.
      this(host, new LxComponent[]{item}, index, type, message);
    }

    public InsertionEdit(Manager host, LxComponent[] items, int index,
                         boolean type, String message) {
      super(host, message, type);
      _items = items;
      _index = index;
    }

    void _undoEdit(boolean undo) {
      Manager manager = (Manager) _getHost();
      LxContainer oldHost=null;
      int oldIndex=0, i;

      // set the grouping flag while the items are moved
      boolean grouping = LxAbstractGroup.isGrouping;
      LxAbstractGroup.isGrouping = true;

      // For INSERT, items are removed in reverse array order from this manager, using _index or a
      // lookup when it is ADD_AT_END; otherwise they are added in array order at _index.
      if (undo==INSERT) {
        for (i=_items.length-1;i>=0;--i) {
          oldHost = _items[i].getParent();
          if (oldHost!=null) {oldIndex = oldHost.getComponentIndex(_items[i]);}
          removeItem(manager,_index,_items[i]);

          // is it moved ???
          if (_oldHost!=null) {
            addItem((Manager) _oldHost, _oldIndex, _items[i]);
          }
        }
        manager._host = oldHost;
      } else {
        for (i=0;i<_items.length;i++) {
          oldHost = _items[i].getParent();
          if (oldHost!=null) {oldIndex = oldHost.getComponentIndex(_items[i]);}
          addItem(manager,_index,_items[i]);
        }
      }

      LxAbstractGroup.isGrouping = grouping;

      // keep track on the current host and index
      if (oldHost instanceof LxAbstractGroup) {
        // Only groups and graphs provide a manager to remember; any other parent, or none, clears
        // the record to null and 0.
        _setOldHost(((LxAbstractGroup) oldHost).getManager(),oldIndex);
      } else if (oldHost instanceof LxAbstractGraph) {
        _setOldHost(((LxAbstractGraph) oldHost).getManager(),oldIndex);
      } else {
        _setOldHost(null, 0);
      }
    }

    private void _setOldHost(Object host, int index) {
      _oldHost = host;
      _oldIndex = index;
    }

    private void addItem(Manager manager, int index, LxComponent item) {
      LxAbstractGroup group = null;

      // get new centers if we are on a group level
      if (manager._host instanceof LxAbstractGroup) {
        group = (LxAbstractGroup) manager._host;
        // Inside a group the center is converted by subtracting the group's position, e.g. center
        // (50,40) in a group at (10,10) becomes (40,30); removeItem does the reverse.
        item._setCenter(item.getCenterX() - group.getX(),
                        item.getCenterY() - group.getY(), false);
      }

      manager._add(item, index, null);
      // reset the bounds of the group if required
      if (group!=null && manager!=_getHost()) {
        // Bounds are recalculated only for a group whose manager is not this edit's own host.
        group._calcBounds();
      }
    }

    private static void removeItem(Manager manager, int index, LxComponent item) {
      // remove the item with new center if we are on the group level
      if (manager._host instanceof LxAbstractGroup) {
        LxAbstractGroup group = (LxAbstractGroup) manager._host;
        // Adds the group's position back, turning (40,30) in a group at (10,10) into (50,40).
        item._setCenter(item.getCenterX() + group.getX(),
                        item.getCenterY() + group.getY(), false);
      }
      manager._remove(item, index, null);
    }

    public String toString() {
      // Produces the base string, "@", the host, and the items separated by commas inside
      // brackets, e.g. base@host[a,b].
      String s = super.toString() + "@" + _getHost() + "[";
      for (int i=0;i<_items.length;i++) {
        if (i != 0) {
          s = s + "," + _items[i];
        } else {
          s = s + _items[i];
        }
      }
      return s + "]";
    }
  }
}
