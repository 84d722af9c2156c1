package com.gardaria.jloox;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Autocad readers (.dxf) interface
 */
           
public abstract interface AutocadReader {
  // ACAD 12
  static final String R12 = "AC1009"; 
  // ACAD 13
  static final String R13 = "AC1012"; 
  // ACAD 14
  static final String R14 = "AC1014"; 
  // ACAD 2000
  static final String R2000 = "AC1015";
  // temporary graph for blocks
  static LxGraph gBlocksTemp = new LxGraph();
  /**
   * Initialize the reader. Do the minimum expected to
   * detect the file type later. 
   */
  public abstract void setFile(RandomAccessFile ra);
  /**
   * Close the reader
   */
  public abstract void closeFile() throws IOException;
  /**
   * Find the header section in the dxf file
   * @return true on success, false on failure.
   */
  public abstract boolean findHeaderSection();
  /**
   * Find the tables section in the dxf file
   * @return true on success, false on failure.
   */
  public abstract boolean findTablesSection();
  /**
   * Find the blocks section in the dxf file
   * @return true on success, false on failure.
   */
  public abstract boolean findBlocksSection();
  /**
   * Find the Entities section in the dxf file
   * @return true on success, false on failure.
   */
  public abstract boolean findEntitiesSection();
   /**
   * Find the end of the dxf file
   * @return true on success, false on failure.
   */
  public abstract boolean findEOF();
  /**
   * Read the header section
   */
  public abstract void readHeader(LxDXFReader.Header header);
  /**
   * Read the tables section
   */
  public abstract void readTables(LxDXFReader.Tables tables);
    /**
   * Read the Blocks section
   * @param graph LxGraph where add the blocks created
   */
  public abstract void readBlocks(LxAbstractGraph graph);
 /**
   * Read the Entities section
   * @param graph LxGraph where add the autoCad entities created
   * @return true continue to read Entities, false if is end entities
   */
  public abstract boolean readEntities(LxAbstractGraph graph);
   /**
   * Read a vertex
   */
  public abstract XYZobject readVertex(boolean b) throws IOException;
}
