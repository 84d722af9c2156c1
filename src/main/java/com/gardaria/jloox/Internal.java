/*
 * Runs a license check when constructed with a product title, and can end the JVM if the check
 * fails. The constructor reads the user's home and name, then checks only when the shared status
 * message in LxAbstractGraph is non-empty, which it forces the first time a title is seen.
 * InternDialog marks every flag as failed, then verify loads a properties source from the home
 * directory or classpath, discovers the host, and rebuilds a key from the company, date limit,
 * customer and a salt to compare with the stored key. showMessage then sets the status message,
 * reports invalid or evaluation copies by dialog or console, and exits when flags[0] (no valid
 * license) is still set.
 */
package com.gardaria.jloox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class Internal {
  /**
   * Names of the older license files, tried in loadFile only when the new-format file gives no
   * key.
   */
  private static final String JLMF=".JLooxMaker";
  private static final String JLMA=".JLooxMap";
  private static final String JLTF=".JLooxTelecomWizard";
  private static final String NEWF="jloox.license";

  private static final String PMAP="Map";
  private static final String PSUI="Suite";
  private static final String PNET="Networks";
  /**
   * Property names; in the new format the key property is "key" followed by the product title,
   * such as "keyMap".
   */
  private static final String[] PROPS = { "username",
                                           "hostname",
                                           "datelimit",
                                           "customer",
                                           "company",
                                           "key" };
  /**
   * Indexed from 0 in the same order as Calendar months, so a match can be passed to
   * Calendar.MONTH directly.
   */
  private static final String[] MO = { "jan",
                                       "feb",
                                       "mar",
                                       "apr",
                                       "may",
                                       "jun",
                                       "jul",
                                       "aug",
                                       "sep",
                                       "oct",
                                       "nov",
                                       "dec" };

  private static final String EQ = "=";

  /**
   * The text of these bytes is compared with the date limit; when they match, the license has no
   * expiry date.
   */
  private final byte[] marker=new byte[] { 0x75, 0x6e, 0x6c, 0x69, 0x6d, 0x69, 0x74, 0x65, 0x64 };
  private final String sun=new String(marker);

  private final String title;
  /**
   * Static, so each title starts a full check at most once per JVM unless the status message is
   * non-empty again.
   */
  private static HashSet seenTitles=new HashSet();

  private final String home;
  private final String userName;

  private InternDialog dialog; // updated when the dialog has been instantiated first

  /**
   * Static, so each kind of warning dialog is shown at most once per JVM.
   */
  private static boolean shownBad = false;
  private static boolean shownEval = false;

  /**
   * Each property read is wrapped because a security manager may deny it, in which case the value
   * falls back to "unknown".
   */
  Internal(String v) {
    // prefetching
    String h="unknown";
    String u="unknown";
    try {
      h=System.getProperty("user.home");
      u=System.getProperty("user.name");
    }
    catch (SecurityException ignored) { }
    home=h;
    userName=u;
    title=v;

    // Any non-empty text works here; it only makes sure the check below runs for a new title.
    if (!seenTitles.contains(v))
      LxAbstractGraph.dmess="unitialized";

    // all fine
    if (LxAbstractGraph.dmess.length()==0) return;

    // add to notified titles
    seenTitles.add(v);

    // The field is set only on a path that runs the check; an early return leaves it null.
    dialog=new InternDialog();

    // mark every check as failed until verified
    for (int i=0; i<dialog.flags.length; i++)
      dialog.flags[i]=true;

    // compute errors
    dialog.verify();
    // print some info
    dialog.showMessage();
    // prevent further usage
    if (dialog.flags[0]) {
      try { Thread.sleep(1); System.exit(0); } catch (Exception ignored) { }
    }

    return;
  }

  private class InternDialog {
    /**
     * Index 0 means no valid license and index 4 means a dated (evaluation) license; the other
     * indexes are not read.
     */
    final boolean[] flags=new boolean[] { true, true, true, true, true, true };
    private String hostName;   // lowercase
    private String hostAddress; // lowercase
    private String key;
    private String customer; // exact
    private String company;  // exact
    private String dateLimit; // exact
    boolean swap=false; // use the alternate key generation
    boolean oldSystem=false; // using old certificate
    /**
     * Collects every product suffix found in the license source, so verify can write a key for
     * each of them when it converts an old license.
     */
    HashSet titles=new HashSet();

    /**
     * A lookup failure leaves the field null, and verify then builds salts containing the text
     * "null".
     */
    private final void discover() {
      try { hostName=InetAddress.getLocalHost().getHostName().toLowerCase(); } catch (Exception ignored) { }
      try { hostAddress=InetAddress.getLocalHost().getHostAddress().toLowerCase(); } catch (Exception ignored) { }
    }

    /**
     * Returns null when the file in the user's home does not exist and neither the system class
     * loader nor this class can find a resource with that name at the classpath root.
     */
    private final InputStream getInput(String name) {
      File file=new File(home+"/"+name);
      boolean proceed=false;
      try { proceed=file.exists(); } catch (SecurityException ignored) { }
      if (!proceed) {
        // try from the CLASSPATH
        InputStream is=ClassLoader.getSystemResourceAsStream(name);
        if (is==null)
          is=Internal.class.getResourceAsStream("/"+name);
        return is;
      }
      else {
        try {
          return new FileInputStream(file);
        }
        catch (FileNotFoundException ignored2) { }
      }
      return null;
    }

    /**
     * Sources are tried in order: the new file (read at once only for Map and Networks), then the
     * telecom file (Suite and Networks, alternate key scheme), then the map file (Suite and Map),
     * then the oldest file (Suite only). The first source found wins.
     */
    private final void loadFile() {
      // clear the old key maps
      titles.clear();
      // then load from disk / classpath
      final Properties props=new Properties();
      InputStream is=getInput(NEWF); // try the new one
      if (is!=null) {
        // For Suite, an open new-format file skips this block and every fallback, so it is read by
        // the common load below and the key property is looked up with the Suite suffix.
        if (title.equals(PMAP) || title.equals(PNET)) { // new: one key per product
          try {  props.load(is); }
          catch (Exception ignored) { }
          // try to extract key associated to product
          key=props.getProperty(PROPS[5]+title);
          // extract all keys
          Enumeration keys=props.keys();
          while (keys.hasMoreElements()) {
            String okey=(String)(keys.nextElement());
            if (okey.startsWith(PROPS[5]))
              titles.add(okey.substring(PROPS[5].length()));
          }
          // With no key for this product, the stream is dropped so the older files are tried.
          if (key==null) is=null;
        }
      }
      // try the old one if new failed, then mark this as "old" certificate
      if (is==null && (title.equals(PSUI) || title.equals(PNET))) {
        is=getInput(JLTF); // try the old -JLOOXTelcomWizard
        swap=true;
        oldSystem=true;
        if (!titles.contains(PNET)) titles.add(PNET);
      }
      // otherwise use generic certificate for MAP and SUITE
      if (is==null && (title.equals(PSUI) || title.equals(PMAP))) {
        is=getInput(JLMA); // try the old -JLooxMap
        swap=false;
        oldSystem=true;
        if (!titles.contains(PMAP)) titles.add(PMAP);
      }
      // last chance
      if (is==null && (title.equals(PSUI))) {
        is=getInput(JLMF); // try the oldest -JLooxMaker
        swap=false;
        oldSystem=true;
      }
      // at this point, is is null or valid
      if (is==null) return;
      // handle the old and new file the same way
      try {
        props.load(is);
        is.close();
      }
      catch (Exception ignored) { }
      // Old files store a single key property, while the new file has one key per product.
      if (oldSystem)
        key=props.getProperty(PROPS[5]);
      else key=props.getProperty(PROPS[5]+title);
      dateLimit=props.getProperty(PROPS[2]);
      customer=props.getProperty(PROPS[3]);
      company=props.getProperty(PROPS[4]);
    }

    /**
     * Returns 14 chars: the two seed chars, then 12 letters from 'A' to 'Z'. While source chars
     * remain, position i adds res[i-2] to the source char at i-2 and its mirror at len-i+1 (for
     * length 5, i=2 pairs indexes 0 and 4); after that, it adds the two previous results. Each
     * result is taken modulo 256 and then shifted by 26 into the letter range, so 100 becomes 74,
     * 'J'.
     */
    private final char[] mix(String source, char[] seed) {
      char[] res=new char[14];
      int i;
      res[0]=seed[0];
      res[1]=seed[1];
      String val=source;
      int len=val.length();

      for (i=2; i<14; i++) {
        // mixing: don't go out
        if (i-2 < len)
          res[i]=(char)(((res[i-2]+val.charAt(i-2)+val.charAt(len-i+1))) % 256);
        else
          res[i]=(char)((res[i-2]+res[i-1]) % 256);
        // put between 65 and 90 (A and Z, inclusive)
        while (res[i]>'Z') res[i]-=26;
        while (res[i]<'A') res[i]+=26;
      }

      return res;
    }

    /**
     * swap selects the alternate scheme, which verify uses for the old telecom file.
     */
    private final String generate(String COMPANY, String DATELIMIT, String USER, String SALT, boolean swap) {
      if (swap)
        return generateA(COMPANY, DATELIMIT, USER, SALT);
      return generateB(COMPANY, DATELIMIT, USER, SALT);
    }

    /**
     * Three rounds mix each of the four inputs, with each round's seed taken from the previous
     * round's output. A final seed is then mixed from one char of each of the 12 intermediates,
     * and the result is 12 lowercase letters. Throws StringIndexOutOfBoundsException if COMPANY is
     * empty or USERHOSTNAME is shorter than 2.
     */
    private final String generateA(String COMPANY, String DATELIMIT, String USER, String USERHOSTNAME) {

      int i;

      // remove upper cases
      COMPANY=COMPANY.toLowerCase();
      DATELIMIT=DATELIMIT.toLowerCase();
      USER=USER.toLowerCase();
      USERHOSTNAME=USERHOSTNAME.toLowerCase();

      // loop 1
      char[] SEED1=new char[2];
      SEED1[0]=COMPANY.charAt(0);
      SEED1[1]=USERHOSTNAME.charAt(1);

      String LOOP1A=new String(mix(USERHOSTNAME, SEED1)).substring(2);
      String LOOP1B=new String(mix(USER, SEED1)).substring(2);
      String LOOP1C=new String(mix(DATELIMIT, SEED1)).substring(2);
      String LOOP1D=new String(mix(COMPANY, SEED1)).substring(2);

      // loop 2
      char[] SEED2=new char[2];
      SEED2[1]=LOOP1A.charAt(0);
      SEED2[0]=LOOP1B.charAt(0);

      String LOOP2A=new String(mix(USER, SEED2)).substring(2);
      String LOOP2B=new String(mix(USERHOSTNAME, SEED2)).substring(2);
      String LOOP2C=new String(mix(COMPANY, SEED2)).substring(2);
      String LOOP2D=new String(mix(DATELIMIT, SEED2)).substring(2);

      // loop 3
      char[] SEED3=new char[2];
      SEED3[0]=LOOP2A.charAt(0);
      SEED3[1]=LOOP2D.charAt(1);

      String LOOP3A=new String(mix(DATELIMIT, SEED3)).substring(2);
      String LOOP3B=new String(mix(COMPANY, SEED3)).substring(2);
      String LOOP3C=new String(mix(USERHOSTNAME, SEED3)).substring(2);
      String LOOP3D=new String(mix(USER, SEED3)).substring(2);

      // loop 4
      char[] SEED4=new char[2];
      SEED4[1]=LOOP3C.charAt(0);
      SEED4[0]=LOOP3D.charAt(1);

      // final seeding: one char from each intermediate value
      final String[] LOOPS={ LOOP1A, LOOP1B, LOOP1C, LOOP1D, LOOP2A, LOOP2B, LOOP2C, LOOP2D, LOOP3A, LOOP3B, LOOP3C, LOOP3D };
      char[] FINALSEED=new char[12];
      // Each intermediate has 12 chars, so char i of the i-th one is always in range.
      for (i=0; i<12; i++)
        FINALSEED[i]=LOOPS[i].charAt(i);

      char[] FINAL=new String(mix(new String(FINALSEED), SEED4)).substring(2).toCharArray();

      // normalizing
      return (new String(FINAL)).toLowerCase();
    }

    /**
     * Same round structure as generateA, but with a different order of inputs and different seed
     * positions. The first seed comes from USER, which must be at least 2 chars long.
     */
    private final String generateB(String COMPANY, String DATELIMIT, String USER, String USERHOSTNAME) {

      int i;

      // remove upper cases
      USER=USER.toLowerCase();
      DATELIMIT=DATELIMIT.toLowerCase();
      COMPANY=COMPANY.toLowerCase();
      USERHOSTNAME=USERHOSTNAME.toLowerCase();

      // loop 1
      char[] SEED1=new char[2];
      SEED1[0]=USER.charAt(0);
      SEED1[1]=USER.charAt(1);

      String LOOP1A=new String(mix(USER, SEED1)).substring(2);
      String LOOP1B=new String(mix(USERHOSTNAME, SEED1)).substring(2);
      String LOOP1C=new String(mix(COMPANY, SEED1)).substring(2);
      String LOOP1D=new String(mix(DATELIMIT, SEED1)).substring(2);

      // loop 2
      char[] SEED2=new char[2];
      SEED2[0]=LOOP1A.charAt(0);
      SEED2[1]=LOOP1B.charAt(1);

      String LOOP2A=new String(mix(DATELIMIT, SEED2)).substring(2);
      String LOOP2B=new String(mix(USER, SEED2)).substring(2);
      String LOOP2C=new String(mix(USERHOSTNAME, SEED2)).substring(2);
      String LOOP2D=new String(mix(COMPANY, SEED2)).substring(2);

      // loop 3
      char[] SEED3=new char[2];
      SEED3[0]=LOOP2A.charAt(0);
      SEED3[1]=LOOP2D.charAt(1);

      String LOOP3A=new String(mix(COMPANY, SEED3)).substring(2);
      String LOOP3B=new String(mix(DATELIMIT, SEED3)).substring(2);
      String LOOP3C=new String(mix(USER, SEED3)).substring(2);
      String LOOP3D=new String(mix(USERHOSTNAME, SEED3)).substring(2);

      // loop 4
      char[] SEED4=new char[2];
      SEED4[0]=LOOP3A.charAt(0);
      SEED4[1]=LOOP3B.charAt(1);

      // final seeding: one char from each intermediate value
      final String[] LOOPS={ LOOP1A, LOOP1B, LOOP1C, LOOP1D, LOOP2A, LOOP2B, LOOP2C, LOOP2D, LOOP3A, LOOP3B, LOOP3C, LOOP3D };
      char[] FINALSEED=new char[12];
      for (i=0; i<12; i++)
        FINALSEED[i]=LOOPS[i].charAt(i);

      char[] FINAL=new String(mix(new String(FINALSEED), SEED4)).substring(2).toCharArray();

      // normalizing
      return (new String(FINAL)).toLowerCase();
    }

    /**
     * Order matters: host discovery and loading must finish before the flags and salts are
     * computed.
     */
    private final void verify() {

      // must discover this info for the key checking
      discover();
      // load the propertyfile or key in the jar file
      loadFile();

      // Also true when no date limit was loaded; the null check below then marks the license as
      // invalid.
      flags[4]=!(sun.equals(dateLimit));

      // missing license data
      if (company==null || dateLimit==null || customer==null || userName==null) {
        flags[0]=true;
        return;
      }

      String generated;
      // An undated new-format license uses only the product title as salt.
      if (!oldSystem && !flags[4]) {
        generated=generate(company, dateLimit, customer, title, false); // use product as salt
      }
      else {
        // Salts are tried from most general to most specific, stopping at the first match.
        // New-format licenses prefix them with the title and a colon, for example "Map:name:host".
        final String prefix=oldSystem ? "" : title+":";
        // first try the user's name
        generated=generate(company, dateLimit, customer, userName, swap);
        // next try the user:hostname
        if (!generated.equals(key))
          generated=generate(company, dateLimit, customer, prefix+userName+":"+hostName, swap);
        // then the user:hostaddress
        if (!generated.equals(key))
          generated=generate(company, dateLimit, customer, prefix+userName+":"+hostAddress, swap);
        if (!generated.equals(key))
          generated=generate(company, dateLimit, customer, prefix+sun, swap);
      }

      // Both flags start true, so a key mismatch leaves the license invalid.
      if (generated.equals(key)) {
        flags[0]=false; // no error
        // a dated license must not be out of date
        if (flags[4])
          flags[0]=!isNotExpired(dateLimit);
      }

      // Only a valid, undated old license is converted; a failed write skips the notice.
      if (oldSystem && flags[0]==false && flags[4]==false) {
        // write the license in the new format to the home directory
        final String outName = home +File.separator+ NEWF;
        try {
          FileOutputStream fos=new FileOutputStream(outName);
          PrintWriter out=new PrintWriter(fos);
          out.println(PROPS[0]+EQ+userName);
          out.println(PROPS[1]+EQ+hostName);
          out.println(PROPS[2]+EQ+dateLimit);
          out.println(PROPS[3]+EQ+customer);
          out.println(PROPS[4]+EQ+company);
          // Each key uses the undated new-format salt, the product title, so the written file
          // passes the first branch of verify on later runs.
          key=generate(company, dateLimit, customer, title, false);
          out.println(PROPS[5]+title+EQ+key);
          for (Iterator iterTitles = titles.iterator(); iterTitles.hasNext(); ) {
              String t = (String) iterTitles.next();
              key=generate(company, dateLimit, customer, t, false);
              out.println(PROPS[5]+t+EQ+key);
          }
          out.flush();
          fos.close();
          // The notice is posted on the event thread and is not modal, so the check continues
          // without waiting for it.
          SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                // tell the user about the generated file
                  JDialog dialog=new JOptionPane("" + outName +" has been " +
                                                 "generated on your File system to reflect the new JLOOX protection system"). createDialog(new JFrame(), "Protection change");
                dialog.setModal(false);
                dialog.pack();
                dialog.show();
                return;
              }});
        }
        catch (IOException ignored) { return; }
      }
    }
    /**
     * Expects day-month-year separated by hyphens, with a three-letter lowercase English month,
     * for example 15-mar followed by a year.
     */
    private boolean isNotExpired(final String dateLimit) {
          if (dateLimit.equals(sun)) return true;
          // else, parse the string of the date limit...
          final StringTokenizer st=new StringTokenizer(dateLimit.toLowerCase(), "-");
          try {
            final int D=Integer.parseInt(st.nextToken());
            final String M=st.nextToken();
            final int Y=Integer.parseInt(st.nextToken());

            // decode the month
            int mm=-1;
            for (int i=0; i<MO.length; i++) {
              if (M.equals(MO[i])) {
                mm=i;
                break;
              }
            }
            // An unknown month counts as expired, as does any parse failure caught below.
            if (mm==-1) return false;

            Calendar today=Calendar.getInstance();
            today.set(Calendar.HOUR, 23);
            today.set(Calendar.MINUTE, 59);

            // The reference is cloned from today, so both share the same time of day and only the
            // dates are compared. On the limit day itself, before() is false, so the license stops
            // working on that day.
            final Calendar ref=(Calendar)(today.clone());
            ref.set(Calendar.DATE, D);
            ref.set(Calendar.MONTH, mm);
            ref.set(Calendar.YEAR, Y);

            return today.before(ref);
          }
          catch (Exception e) {
            System.out.println(e.getMessage());
            return false;
          }
    }

    /**
     * Must run after verify: an empty message marks the check as passed for the constructor's
     * early return, and the "sorry" text appears only for invalid copies.
     */
    private final void showMessage() {

      // change the message if product is expired
      if (flags[0]==true) {
        LxAbstractGraph.dmess=new String("SORRY, THIS VERSION IS NO LONGER AVAILABLE...\n\n");
      }
      else {
        LxAbstractGraph.dmess=new String("");
      }

      // something wrong happened
      if (flags[4] || flags[0]) {
        String buf=flags[0] ? "There is no valid license for this copy of JLOOX " : "This is an evaluation copy of JLOOX ";
        buf+=title;
        buf+="\n\n";
        buf+=LxAbstractGraph.dmess;

        // When a particular IDE editor class can be loaded, the text goes to standard output
        // instead of a dialog.
        boolean useDialog=true;
        try {
          Class.forName("com.borland.jbcl.editors.FileNameEditor");
          useDialog=false;
        }
        catch (Exception e) {}

        buf+="To register your license, please contact your local\n";
        buf+="vendor by phone, fax or by Email:\n\n";
        buf+="licensing@vendor.example";

        if (useDialog) {
          if (flags[0]) { // not valid
            if (!shownBad) DialogFrame.showConfirmDialog(null, buf, "JLOOX "+ title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
                shownBad = true;
          }
          else { // evaluation
            if (!shownEval) DialogFrame.showConfirmDialog(null, buf, "JLOOX "+title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
            shownEval= true;
          }
        }

        else System.out.println(buf);
      }

      // Exits after the message is shown, so an invalid copy never returns to the caller.
      if (flags[0]) {
        try { Thread.sleep(1); System.exit(0); } catch (Exception ignored) { }
      }
    }
  }

}
