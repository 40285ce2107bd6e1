package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
  * A font backed by an Android <code>Paint</code>.
  * It uses an {@link IntHashTable IntHashTable} to store as many Font instances
  * as there are different font types and stylings.
  */
public final class Font {

    /**
      * Store as many different font types and stylings as there are possible combinations of
      * face, style and size.
      */
    private static IntHashTable cache = new IntHashTable(5);

    private char[] chars;

    /**
      * The Android Paint.
      */
    private Paint paint;

    /**
      * Font metrics.
      */
    private Paint.FontMetricsInt metrics;

    /**
      * Reusable bounds rectangle.
      */
    private Rect bounds;

    private int face;

    private int style;
    
    private int size;
    
    private String description;
    
    /**
      * Creates a new <code>Font</code> instance.
      */
    private Font(int face, int style, int size) {
        // Face must be set before style because setStyle derives its typeface from the current
        // one.
        this.paint = new Paint();
        this.setFace(face);
        this.setStyle(style);
        this.setSize(size);
        
        this.face = face;
        this.style = style;
        this.size = size;
        
        metrics = new Paint.FontMetricsInt();
        bounds = new Rect();
        chars = new char[1];
        Platform.register(this);
    }

    /**
      * Set the face type of this font.
      */
    private void setFace(int face) {

        switch (face) {
            case 32: // monospace
                paint.setTypeface(Typeface.MONOSPACE);
                break;
            case 0: // system
                paint.setTypeface(Typeface.SERIF);
                break;
            case 64: // proportional
                paint.setTypeface(Typeface.SANS_SERIF);
                break;
            default:
                // Faces other than 0, 32 and 64 are rejected.
                throw new IllegalArgumentException("Font face is not a known type");
        }
    }

    /**
      * Set the style of this font.
      */
    private void setStyle(int style) {

        // Underline (4) only sets the paint flag; bold (1) and italic (2) are combined into one
        // typeface.
        if (style == 0) { // Plain: reset paint.
            paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.NORMAL));
        } else {
            if ((style & 4) == 4) { // underlined
                paint.setUnderlineText(true);
            }

            boolean isBold = (style & 1) == 1;
            boolean isItalic = (style & 2) == 2;

            if (isBold && isItalic) {
                paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD_ITALIC));
            } else if (isBold) {
                paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
            } else if (isItalic) {
                paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.ITALIC));
            }
        }
    }
    
    private String styleName (int style) {
    	
    	String name;
        
        // Only single flags are named; combined styles fall to STYLE_PLAIN.
        switch (style) {
            case 1:
            	name = "STYLE_BOLD";
                break;
            case 2:
            	name = "STYLE_ITALIC";
                break;
            case 4:
            	name = "STYLE_UNDERLINED";
                break;
            default:
                name = "STYLE_PLAIN";
        }
        
        return name;
    }

    /**
      * Get the default font.
      */
    public static Font getDefault() {
        // Key 0 equals face 0 | style 0 | size 0, so this shares the entry getFont(0, 0, 0) would
        // use.
        Font font = (Font) cache.get(0);
        if (font == null) {
            font = new Font(0, 0, 0);
            cache.put(0, font);
        }
        return font;
    }
    
    private String sizeName (int size) {

    	String name;
    	
        switch (size) {
            case 0:
            	name = "SIZE_MEDIUM";
                break;
            case 16:
            	name = "SIZE_LARGE";
                break;
            default:
            	name = "SIZE_SMALL";
        }
        
        return name;
    }
    
    private String faceName (int face) {
    	
    	String name;
    	
        switch (face) {
            case 32:
            	name = "FACE_MONOSPACE";
                break;
            case 64:
            	name = "FACE_PROPORTIONAL";
                break;
            default:
            	name = "FACE_SYSTEM";
        }
        
        return name;
    }

    /**
      * Returns the cached font for the given face, style and size, creating it if needed.
      */
    public static Font getFont(int face, int style, int size) {

        // OR-ing works as a key because faces (0, 32, 64), styles (bits 1, 2, 4) and sizes (0, 8,
        // 16) use separate bits; e.g. 64 | 1 | 16 = 81.
        int key = face | style | size;
        Font font = (Font) cache.get(key);
        if (font == null) {
            font = new Font(face, style, size);
            cache.put(key, font);
        }
        return font;
    }

    /**
      * Set the size of this font.
      */
    private void setSize(int size) {

        // Sizes other than 8, 0 and 16 leave the Paint's default text size.
        if (size == 8) { // small
            paint.setTextSize(12);
        } else if (size == 0) { // medium
            paint.setTextSize(16);
        } else if (size == 16) { // large
            paint.setTextSize(22);
        }
    }

    /**
      * Return the height of this font.
      */
    public int getHeight() {
        paint.getFontMetricsInt(metrics);
        // ascent is negative in Android metrics, so descent - ascent gives the positive line
        // height.
        return metrics.descent - metrics.ascent + metrics.leading;
    }
    
    public int getAscent() {
        paint.getFontMetricsInt(metrics);
        return -metrics.ascent; 
    }    

    /**
      * Get the width of a string in this font.
      */
    public int stringWidth(char[] chars, int offset, int length) {

        // Width is of the tight glyph bounds, not the advance, so leading and trailing spacing are
        // not counted.
        paint.getTextBounds(chars, offset, length, bounds);
        return bounds.width();
    }
   
    /** Two fonts are considered equal if they have the same
      * face, size, and style.
      */
    @Override
    public boolean equals(Object that) {
        
        if (that == null || ! (that instanceof Font)) {
            return false;
        }
        if (((Font) that).face != this.face) {
            return false;
        }
        if (((Font) that).style != this.style) {
            return false;
        }
        if (((Font) that).size != this.size) {
            return false;
        }
        return true;
    }

    protected Paint getPaint() {
    
        return paint;
    }
    
    @Override
    public int hashCode() {
        
        // Matches equals, which compares the same three fields that make up the cache key.
        return face | style | size;
    }
    
    @Override
    public String toString() {
        
        // The description is built once and cached, since face, style and size never change after
        // construction.
        if (description == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Font.getFont(")
                .append("Font.").append(faceName(face)).append(", ")
                .append("Font.").append(styleName(style)).append(", ")
                .append("Font.").append(sizeName(size)).append(")");
            description = sb.toString();
        }
        return description;
    }
}
