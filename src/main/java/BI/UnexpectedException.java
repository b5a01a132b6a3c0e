package BI;

import com.mirafen.CellException;

/**
 * Thrown if an operation fails unexpectedly.
 */
public class UnexpectedException extends CellException {
   /** 
    * Constructs an CellException instance with a generic error message. 
    */   
   public UnexpectedException() {
      // Falls back to the generic error type when no specific type is given.
      this(eGeneric);
   }  
   
   /** 
    * Constructs an CellException instance with an EType error message 
    * @param type A CellException.EType type error code 
    */      
   public UnexpectedException(EType type) {
      super(type);
   }
   
   /**
    * Both types are registered under CF.class with codes differing only in the low bit.
    */
   public static final EType eGeneric  = new EType(CF.class, 0x40000000, (short) 2); 
     /**
      * Each type under CF.class needs its own code; 0x40000000 and 0x40000001 are taken here.
      */
     public static final EType eStringTooLong  = new EType(CF.class, 0x40000001, (short) 25); 
}
