/*
 * Draws text from one glyph sheet image by clipping the Graphics to a glyph's advance width and
 * shifting the whole sheet so that glyph lands at the pen position. loadFont fills the tables that
 * the draw and measure methods read. glyphIndex maps a character minus firstChar to a glyph
 * number. glyphMetrics holds three shorts per glyph: sheet x offset, advance width and sheet y
 * offset. Characters outside firstChar..lastChar are skipped without moving the pen.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class BitmapFont{
    public BitmapFont(String path){
        loadFont(path, 0, 0);
    }

    /**
     * Returns the bare advance, without the one-pixel gap that drawWrapped and measureText add,
     * and leaves the clip set to this glyph.
     */
    public int drawChar(Graphics g, char ch, int x, int y){
        if(ch < firstChar || ch > lastChar)
            return 0;
         int chIdx = 3 * glyphIndex[ch - firstChar];
         int offX = glyphMetrics[chIdx];
         int advX = glyphMetrics[1 + chIdx];
         int offY = glyphMetrics[2 + chIdx];
         g.setClip(x, y, advX, lineHeight);
         g.drawImage(glyphSheet, x - offX, y - offY, 0);
         return advX;
    }

    /**
     * Draws length characters from start and returns the pen x after the last one, so calls can be
     * chained. Example: y 50, lineHeight 12, clipTop 0 and clipBottom 208 give a band from 50 that
     * is 12 high.
     */
    public int drawWrapped(Graphics g, String text, int x, int y, int start, int length, int clipTop, int clipBottom){
        //the clip never starts above the line
        if(y > clipTop)
            clipTop = y;
        //the clip never ends below the line
        if(y + lineHeight < clipBottom)
            clipBottom = y + lineHeight;
        //visible height; nothing to draw if negative
        clipBottom -= clipTop;
        if(clipBottom < 0){
            return x;
        }
        int end = start + length;
        for(int i = start; i < end; ++i){
            char ch = text.charAt(i);
            if(ch < firstChar || ch > lastChar)
                continue;
            int chIdx = 3 * glyphIndex[ch - firstChar];
            short advX = glyphMetrics[chIdx + 1];
            // Spaces advance the pen but draw nothing.
            if(ch != ' '){
                short offX = glyphMetrics[chIdx];
                short offY = glyphMetrics[chIdx + 2];
                g.setClip(x, clipTop, advX, clipBottom);
                g.drawImage(glyphSheet, x - offX, y - offY, 0);
            }
            // Every glyph is followed by a one-pixel gap, the same gap that measureText counts.
            x += advX + 1;
        }

        return x;
    }

    public int drawString(Graphics g, String text, int x, int y){
        // The vertical band runs from 0 to 208, the screen height that GameCanvas clips to.
        return drawWrapped(g, text, x, y, 0, text.length(), 0, 208);
    }

    public int measureText(String str, int start, int length){
        int end = start + length;
        // A negative length measures to the end of the string, as paintMenu does with -1.
        if(length < 0)
            end = str.length();
        int advX = 0;
        for(int i = start; i < end; ++i){
            char ch = str.charAt(i);
            if(ch >= firstChar && ch <= lastChar){
                int chIdx = glyphIndex[ch - firstChar];
              advX += glyphMetrics[3 * chIdx + 1];
                advX++;
            }
        }

        return advX;
    }

    /**
     * Unlike measureText, this skips the range check, so ch must lie in firstChar..lastChar.
     */
    public int charWidth(char ch){
        int chIdx = glyphIndex[ch - firstChar];
        short advX = glyphMetrics[1 + 3 * chIdx];
        advX++;
        return advX;
    }


    /**
     * With a non-null path, loads path.png and path.dat; otherwise gfxId and metId pick the
     * resources. The data starts with four unsigned bytes (glyph count, first char, last char,
     * line height), then one character code per glyph, then three metric bytes per glyph. An
     * exception is printed, and the tables stay as far as they were filled.
     */
    public void loadFont(String path, int gfxId, int metId){
        DataInputStream stream;
        try{
            //from path
            String gfxPath;
            String metPath;
            if(path != null){
                gfxPath = path + ".png";
                metPath = path + ".dat";
                glyphSheet = ResourceLoader.createImage(gfxPath);
                stream = ResourceLoader.openResource(metPath);
                }
            else {
                glyphSheet = ResourceLoader.getImage(gfxId);
                stream = new DataInputStream(ResourceLoader.getStream(metId));
            }


            glyphCount = stream.readByte() & 0xff;
            firstChar = stream.readByte() & 0xff;
            lastChar = stream.readByte() & 0xff;
            lineHeight = stream.readByte() & 0xff;
            glyphIndex = new short[(1 + lastChar) - firstChar];
            glyphMetrics = new short[3 * glyphCount];

            // Characters in range that have no entry in the file map to glyph 0, so they draw as
            // glyph 0.
            short l = 0;
            do{
                if(l >= (1 + lastChar) - firstChar)
                    break;
                glyphIndex[l] = 0;
                l++;
            } while(true);

            for(short k = 0; k < glyphCount; ++k){
              // If a character code appears twice, the later glyph number wins.
              glyphIndex[(stream.readByte() & 0xff) - firstChar] = k;
            }


            for (int i = 0; i < glyphCount; i++) {
              glyphMetrics[3*i] = (short)(stream.readByte() & 0xFF);
              glyphMetrics[3*i + 1] = (short)(stream.readByte() & 0xFF);
              glyphMetrics[3*i + 2] = (short)(stream.readByte() & 0xFF);
            }
            stream.close();
        }catch(Exception e){
            System.out.println(e.toString());
        }
    }

    Image glyphSheet;
    short[] glyphIndex;
    short[] glyphMetrics;
    int firstChar;
    int lastChar;
    int lineHeight;
    int glyphCount;
}
