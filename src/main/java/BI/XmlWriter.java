/*
 * Writes XML attributes and raw text into a caller-supplied StringWriter, each attribute as a
 * leading space, the name, an equals sign and the value in double quotes. The three-argument
 * overloads skip the attribute when the value equals the given notNeeded default, then delegate to
 * the two-argument form. CalendarToString builds a timestamp string from zero-padded calendar
 * fields using the zeroPad helper.
 */
package BI;

import java.io.StringWriter;
import java.util.Calendar;

// Writes XML text and attributes to a StringWriter
public class XmlWriter {
   // Helpers
 
   private class ElementInfo {
      final ElementInfo parent; // the parent element
      ElementInfo(final ElementInfo parent) {
         this.parent = parent;
      }
   }

   private StringWriter out; 
   
   private final TextBuffer buffer = new TextBuffer(); 
   
   // Fields
   
   private boolean append;        
   private ElementInfo element;   // root element, created without a parent
	
   // Constructors

   public XmlWriter(StringWriter instream) {
      this.out = instream;
      
      this.element = new ElementInfo(null);
      this.append = false;
   }
   
   public final void write(String aString){
	   out.write(aString);
   }

   // Public methods

   public final void writeAttribute(final String name, final boolean value, final boolean notNeeded){
      // Nothing is written when the value matches notNeeded, so writeAttribute("x", false, false)
      // emits nothing while writeAttribute("x", true, false) does.
      if (value != notNeeded) writeAttribute(name, value);
   }  
   
   public final void writeAttribute (final String name, final boolean value){  	   
	   // True is written as "1" and false as "0".
	   out.write(" " + name + "=" + (value ? "\"1\" " : "\"0\""));	   	   
   }
   
   public final void writeAttribute(final String name, final String value, final String notNeeded){
      // A null value is never written; a null notNeeded makes equals return false, so any non-null
      // value is written.
      if ((value != null) && !value.equals(notNeeded)) writeAttribute(name, value);
   }
   
   public final void writeAttribute (final String name, final String value){
      out.write(" " + name + "=\"" + value + "\"");

   }
   
   public final void writeAttribute(final String name, final int value, final int notNeeded){
      if (value != notNeeded) writeAttribute(name, value);
   }  
   
   public final void writeAttribute (final String name, final int value){
	  // For name "n" and value 5 this writes n="5" preceded by a space.
	  out.write(" " + name + "=" + "\"" + value + "\"");

   } 
   
   // Formats the calendar as yyyy-MM-ddTHH:mm:ss
   public static String CalendarToString(Calendar myC){
	   TextBuffer str = new TextBuffer();
	   Calendar c = Calendar.getInstance();
	   
	   str.m_nLength = 0;
	   str.append(zeroPad(myC.get(Calendar.YEAR),4));
	   str.append("-");
	   // Calendar.MONTH counts from zero, so one is added: January's 0 becomes "01".
	   str.append(zeroPad(myC.get(Calendar.MONTH)+1,2));
	   str.append("-");
	   str.append(zeroPad(myC.get(Calendar.DATE),2));
	   str.append("T");
	   // HOUR_OF_DAY uses the 24-hour clock, so 3 PM gives "15".
	   str.append(zeroPad(myC.get(Calendar.HOUR_OF_DAY),2));
	   str.append(":");
	   str.append(zeroPad(myC.get(Calendar.MINUTE),2));
	   str.append(":");
	   str.append(zeroPad(myC.get(Calendar.SECOND),2));
	   
	   return str.toString();	      
   }



	// Left-pads the number with zeros to at least n digits
	private static TextBuffer zeroPad(int number, int n) {
		TextBuffer aBuffer = new TextBuffer();
		aBuffer.append(number);
		// Zeros are inserted at the front until the length reaches n: 7 with n=2 becomes "07",
		// while 2024 with n=4 stays unchanged.
		while (aBuffer.length()<n){
			aBuffer.insert("0",0);
		}
		return aBuffer;
	}
   

   public final void writeAttribute (final String name, final TextBuffer value){
	      out.write(" " + name + "=\"" + value.toString() + "\"");
   }
 
  
}
