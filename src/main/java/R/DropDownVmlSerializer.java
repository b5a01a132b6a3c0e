/*
 * Writes a drop-down shape as VML: a v:shape element placed and sized in pixels from the shape's
 * anchor. It holds an x:ClientData block with the anchor, the cell link and list range formulas
 * when present, the model's current selection and fixed list settings. SerializeShapeType writes
 * the v:shapetype whose id the shape's type attribute refers to.
 */
package R;

import S.Shape;

import java.io.StringWriter;

/**
 * VML SERIALIZATION
 */
public class DropDownVmlSerializer extends VmlShapeWriter
{
  public void Serialize(StringWriter sw,Shape shape,DrawingXmlContext context)
  {
    DropDown dropDown=(DropDown) shape;

    ShapeAnchor anchor=(ShapeAnchor)dropDown.getClientAnchor();
    O.DrawingRect rect=new O.DrawingRect(); 
    dropDown.m_dg.getClient().getRectPixels(anchor,rect);

    sw.write("<v:shape id=\"_x0000_s"+dropDown.getID()+"\" type=\"#_x0000_t201\" style=\"margin-left:"+Integer.toString(rect.left)+";margin-top:"+Integer.toString(rect.top)+";width:"+Integer.toString(rect.getWidth())+";height:"+Integer.toString(rect.getHeight())+"\">");
    GetAnchorValue(sw,dropDown);
    sw.write("</v:shape>");
  }
  
  private void  GetAnchorValue(StringWriter sw, DropDown dropDown)
  {
    DropDownModel model = (DropDownModel)dropDown.getModel();
    
    sw.write("<x:ClientData ObjectType=\"Drop\">");
    sw.write("<x:SizeWithCells>False</x:SizeWithCells>");
    String tmp = VmlShapeWriter.GetAnchorValue(dropDown);
    sw.write("<x:Anchor>"+tmp+"</x:Anchor>");
    sw.write("<x:AutoLine>False</x:AutoLine>");
    
    // The link and range elements are left out when the control has none.
    String linkToSave = dropDown.getCellLink();
    if(linkToSave != null)
    {
      sw.write("<x:FmlaLink>"+linkToSave+"</x:FmlaLink>");
    }    
    
    sw.write("<x:Val>2</x:Val><x:Min>0</x:Min><x:Max>2</x:Max><x:Inc>1</x:Inc><x:Page>8</x:Page><x:Dx>15</x:Dx>");
        
    String range = dropDown.getRange();
    
    if(range != null)
    {
      sw.write("<x:FmlaRange>"+range+"</x:FmlaRange>");
    }
    
    // getSelection may re-read the link cell and cap the index, so writing can change the model's
    // stored selection.
    sw.write("<x:Sel>"+model.getSelection()+"</x:Sel>");
    sw.write("<x:NoThreeD2 />");
    sw.write("<x:SelType>Single</x:SelType>");
    sw.write("<x:LCT>Normal</x:LCT>");
    sw.write("<x:DropStyle>Combo</x:DropStyle>");
    sw.write("<x:DropLines>8</x:DropLines>");

    sw.write("</x:ClientData>");
  }  
  
  public void SerializeShapeType(StringWriter sw)
  {
    sw.write("<v:shapetype id=\"_x0000_t201\" coordsize=\"21600,21600\" o:spt=\"201\" path=\"m,l,21600r21600,l21600,xe\" />");
  }
}
