/*
 * Abstract base for text elements that reads its text, coordinate and font attributes from an XML
 * node in parseNodeProperties and writes them back onto an Element in setNodeProperties. Fill,
 * stroke and transform handling is handed to three helper objects. Each helper parses and writes
 * its own attributes with the document density, and the public getters and setters forward to it.
 * Only TextSpan and TextNode are accepted as children. Fluent setters return the instance cast to
 * T, so a chain started on a subclass keeps the subclass type.
 */
package com.renreria.ink.willformat;

import android.graphics.Matrix;

import com.renreria.ink.willformat.aspects.FillColorable;
import com.renreria.ink.willformat.aspects.FontStyle;
import com.renreria.ink.willformat.aspects.FontWeight;
import com.renreria.ink.willformat.aspects.StrokeColorable;
import com.renreria.ink.willformat.aspects.TextDecoration;
import com.renreria.ink.willformat.aspects.Transformable;
import com.renreria.ink.willformat.aspects.impl.FillColorableImpl;
import com.renreria.ink.willformat.aspects.impl.StrokeColorableImpl;
import com.renreria.ink.willformat.aspects.impl.TransformNatureImpl;
import com.renreria.ink.willformat.xml.XMLAttributeValue;
import com.renreria.ink.willformat.xml.XMLParseException;
import com.renreria.ink.willformat.xml.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class BaseText<T extends BaseText<?>> extends BaseElement<BaseText<?>> implements FillColorable, StrokeColorable, Transformable {

    /**
     * Shared by every BaseText instance and filled once when the class loads;
     * getSupportedChildNodes hands out this same list, so adding to it changes the accepted
     * children of all text elements.
     */
    static private ArrayList<Class<? extends BaseNode>> supportedChildren = new ArrayList<Class<? extends BaseNode>>();
    static {
        supportedChildren.add(TextSpan.class);
        supportedChildren.add(TextNode.class);
    }

    private String desc;

    /**
     * NaN marks the length as unset; parseNodeProperties replaces it only when the attribute is
     * present on the node.
     */
    private float textLength = Float.NaN;

    private String title;

    // coordinate attributes:
    private float[] x, y;

    // font attributes:
    private String[] fontFamily;
    /**
     * NaN means no font size has been read or set; fontSize(float) and the font-size attribute are
     * the only writers.
     */
    private float fontSize = Float.NaN;
    private FontStyle fontStyle;
    private TextDecoration textDecoration;
    private FontWeight fontWeight;
    /**
     * Fill, stroke and transform state live in these helpers, not in fields of this class, so
     * values set through the forwarding setters are the ones setNodeProperties later writes.
     */
    private FillColorableImpl fillNatureImpl = new FillColorableImpl();
    private StrokeColorableImpl strokeNatureImpl = new StrokeColorableImpl();
    private TransformNatureImpl transformNatureImpl = new TransformNatureImpl();


    BaseText(WillDocument wd, Node n) throws XMLParseException {
        super(wd, n);
    }

    BaseText(WillDocument wd) {
        super(wd);
    }

    @Override
    protected ArrayList<Class<? extends  BaseNode>> getSupportedChildNodes(){
        return supportedChildren;
    }

    /**
     * Each attribute overwrites its field only when a value is returned, so attributes absent from
     * the node keep the current value, for example NaN for textLength or null for fontStyle. The
     * fill, stroke and transform helpers read their own attributes from the same node last.
     */
    @Override
    protected void parseNodeProperties(Node n, ArrayList<Part> wpsPartList) throws XMLParseException, WILLFormatException {
        XMLAttributeValue val;

        // parse the attributes belonging directly to the text element:
        if((val = XMLUtils.getAttributeValue(n, "x", 5, 3, document.density)) != null){
            x = val.floatArray();
        }

        if((val = XMLUtils.getAttributeValue(n, "y", 5, 3, document.density)) != null){
            y = val.floatArray();
        }

        if((val = XMLUtils.getAttributeValue(n, "desc", 1, 1, document.density)) != null){
            desc = val.strValue;
        }

        if((val = XMLUtils.getAttributeValue(n, "title", 1, 1, document.density)) != null){
            title = val.strValue;
        }

        if((val = XMLUtils.getAttributeValue(n, "textLength", 3, 3, document.density)) != null){
            textLength = val.floatValue;;
        }


        if((val = XMLUtils.getAttributeValue(n, "font-family", 7, 1, document.density)) != null){
            fontFamily = val.stringArray();
        }

        if((val = XMLUtils.getAttributeValue(n, "font-size", 3, 2, document.density)) != null){
            fontSize = val.floatValue;
        }

        // These three use the inherited getAttributeValue rather than XMLUtils and pass no
        // density, then map the string through the lookup methods of FontStyle, TextDecoration and
        // FontWeight.
        if((val = getAttributeValue(n, "font-style", 1, 1)) != null) {
            fontStyle = FontStyle.getFontStyle(val.strValue);
        }

        if((val = getAttributeValue(n, "text-decoration", 1, 1)) != null) {
            textDecoration = TextDecoration.getTextDecoration(val.strValue);
        }

        if((val = getAttributeValue(n, "font-weight", 1, 1)) != null) {
            fontWeight = FontWeight.getFontWeight(val.strValue);
        }

        fillNatureImpl.parseAttributes(n, document.density);
        strokeNatureImpl.parseAttributes(n, document.density);

        //Transform
        transformNatureImpl.parseAttributes(n, document.density);
    }

    /**
     * The node must be an Element or the cast throws ClassCastException. Coordinates, lengths and
     * the font list are formatted by XMLUtils with the document density. Font style, weight and
     * decoration are written only when non-null, and the helpers then add fill, stroke and
     * transform attributes.
     */
    @Override
    protected void setNodeProperties(Document d, Node n) throws XMLParseException {
        // set the attributes belonging directly to the text element:
        Element g = (Element) n;

        XMLUtils.setAttributeValue(d, g, "x", XMLUtils.getListOfCoordinatesValue(x, document.density));
        XMLUtils.setAttributeValue(d, g, "y", XMLUtils.getListOfCoordinatesValue(y, document.density));
        XMLUtils.setAttributeValue(d, g, "title", title);
        XMLUtils.setAttributeValue(d, g, "desc", desc);
        XMLUtils.setAttributeValue(d, g, "textLength", XMLUtils.getLengthValue(textLength, document.density));
        XMLUtils.setAttributeValue(d, g, "font-family", XMLUtils.getListOfStringsValue(fontFamily));
        XMLUtils.setAttributeValue(d, g, "font-size", XMLUtils.getLengthValue(fontSize, document.density, "px"));
        if (fontStyle != null) XMLUtils.setAttributeValue(d, g, "font-style", fontStyle.getStyle());
        if (fontWeight != null) XMLUtils.setAttributeValue(d, g, "font-weight", fontWeight.getWeight());
        if (textDecoration != null) XMLUtils.setAttributeValue(d, g, "text-decoration", textDecoration.getTextDecoration());

        fillNatureImpl.setAttributes(d, g, document.density);
        strokeNatureImpl.setAttributes(d, g, document.density);

        //Transform
        transformNatureImpl.setAttributes(d, g, document.density);
    }


    /**
     * Returns only the first font family, or null when the list is null or empty; setFont replaces
     * the whole list with a single entry.
     */
    public String getFont() {
        if(fontFamily != null && fontFamily.length > 0) {
            return fontFamily[0];
        } else {
            return null;
        }
    }

    public void setFont(String value) {
        fontFamily = new String[]{value};
    }

    /**
     * Each fluent method calls the matching setter and returns this cast to T. The cast is
     * unchecked and is correct only when T is the concrete subclass itself.
     */
    public T font(String value) {
        setFont(value);
        return (T)this;
    }

    public T fontfamily(String[] value) {
        setFontFamily(value);
        return (T)this;
    }

    /**
     * Returns the first x coordinate, or NaN when none is stored. For x = {10, 20, 30}, getX
     * returns 10; after setX(5f) the array is {5} and the other coordinates are gone.
     */
    public float getX() {
        if(x != null && x.length > 0) {
            return x[0];
        } else {
            return Float.NaN;
        }
    }

    public void setX(float value) {
        x  = new float[] {value};
    }

    public T x(float value) {
        setX(value);
        return (T)this;
    }

    /**
     * Same rule as getX for the y list: the first value, or NaN when the array is null or empty.
     */
    public float getY() {
        if(y != null && y.length > 0) {
            return y[0];
        } else {
            return Float.NaN;
        }
    }

    public void setY(float value) {
        y  = new float[] {value};
    }

    public T y(float value) {
        setY(value);
        return (T)this;
    }

    public T x(float[] value) {
        setX(value);
        return (T)this;
    }

    public T y(float[] value) {
        setY(value);
        return (T)this;
    }

    public T fontStyle(FontStyle value) {
        setFontStyle(value);
        return (T)this;
    }

    public T fontWeight(FontWeight value) {
        setFontWeight(value);
        return (T)this;
    }

    public T textDecoration(TextDecoration value) {
        setTextDecoration(value);
        return (T)this;
    }

    @Override
    public int getFillColor() {
        return fillNatureImpl.getFillColor();
    }

    @Override
    public void setFillColor(int value) {
        fillNatureImpl.setFillColor(value);
    }

    @Override
    public int getFillColorRGB() {
        return fillNatureImpl.getFillColorRGB();
    }

    @Override
    public void setFillColorRGB(int value) {
        fillNatureImpl.setFillColorRGB(value);
    }

    @Override
    public int getFillOpacity() {
        return fillNatureImpl.getFillOpacity();
    }

    @Override
    public void setFillOpacity(int value) {
        fillNatureImpl.setFillOpacity(value);
    }

    @Override
    public int getStrokeOpacity() {
        return strokeNatureImpl.getStrokeOpacity();
    }

    @Override
    public void setStrokeOpacity(int value) {
        strokeNatureImpl.setStrokeOpacity(value);
    }

    /**
     * @return true if this element has fill color, false otherwise
     */
    @Override
    public boolean hasFillColor() {
        return fillNatureImpl.hasFillColor();
    }

    /**
     * @return true if the fill opacity has been set, false otherwise
     */
    @Override
    public boolean hasFillOpacity() {
        return fillNatureImpl.hasFillOpacity();
    }

    /**
     * Fill gradients are not handled for text; any call throws UnsupportedOperationException.
     */
    @Override
    public boolean hasFillGradient() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getStrokeColor() {
        return strokeNatureImpl.getStrokeColor();
    }

    @Override
    public void setStrokeColor(int value) {
        strokeNatureImpl.setStrokeColor(value);
    }

    @Override
    public int getStrokeColorRGB() {
        return strokeNatureImpl.getStrokeColorRGB();
    }

    @Override
    public void setStrokeColorRGB(int value) {
        strokeNatureImpl.setStrokeColorRGB(value);
    }

    /**
     * @return true if the stroke color has been set, false otherwise
     */
    @Override
    public boolean hasStrokeColor(){
        return strokeNatureImpl.hasStrokeColor();
    }

    public T id(String id) {
        setId(id);
        return (T)this;
    }

    public T fillColor(int value) {
        setFillColor(value);
        return (T)this;
    }

    public T fillColorRGB(int value) {
        setFillColorRGB(value);
        return (T)this;
    }

    public T fillOpacity(int value) {
        setFillOpacity(value);
        return (T)this;
    }

    public T strokeColor(int value) {
        setStrokeColor(value);
        return (T)this;
    }

    public T strokeColorRGB(int value) {
        setStrokeColorRGB(value);
        return (T)this;
    }

    public T strokeOpacity(int value) {
        setStrokeOpacity(value);
        return (T)this;
    }

    /**
     * Sets the element transform
     * @param transform transform to apply
     */
    @Override
    public void setTransform(Matrix transform) {
        transformNatureImpl.setTransform(transform);
    }

    /**
     * @return the transformation matrix to apply on node
     */
    @Override
    public Matrix getTransform(){
        return transformNatureImpl.getTransform();
    }

    public T transform(Matrix transform) {
        setTransform(transform);
        return (T)this;
    }

    public ArrayList<BaseText> getTextNodesRecursively() {
        return findChildrenRecursivlyT(13);
    }

    /////////////////////////////////////
    //          Properties             //
    /////////////////////////////////////

    /**
     * Sets the font size in pixels
     * @param size The size in pixels
     */
    public T fontSize(float size) {
        // Assigns the field directly with no check, so NaN clears the size and a negative value is
        // stored as given.
        fontSize =  size;
        return (T)this;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it alter what
     * setNodeProperties writes.
     */
    public String[] getFontFamily() {
        return fontFamily;
    }

    public float getFontSize() {
        return fontSize;
    }

    public FontStyle getFontStyle() {
        return fontStyle;
    }

    public FontWeight getFontWeight() {
        return fontWeight;
    }

    public TextDecoration getTextDecoration() {
        return textDecoration;
    }

    /**
     * Keeps the caller's array by reference; a null or empty array makes getFont return null.
     */
    public void setFontFamily(String[] fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setFontStyle(FontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setFontWeight(FontWeight fontWeight) {
        this.fontWeight = fontWeight;
    }

    public void setTextDecoration(TextDecoration textDecoration) {
        this.textDecoration = textDecoration;
    }

    /**
     * Stores the caller's array by reference and replaces any earlier coordinates; getX then reads
     * its first element.
     */
    public void setX(float[] x) {
        this.x = x;
    }

    public void setY(float[] y) {
        this.y = y;
    }
}
