/*
 * Holds a byte grid of tile numbers and draws any rectangle of it from a sheet image cut into
 * equal tiles. Tile value 0 is empty, and value n draws sheet tile n-1, counted left to right and
 * then top to bottom over sheetColumns. loadMap or allocate must run before drawing, and so must
 * setTileSheet, because drawRegion reads tileData and divides by the tile size.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap{

    TileMap(){
        tileCount = 0;
    }

    /**
     * The grid is stored by rows, so the tile at (col, row) sits at row * width + col.
     */
    void allocate(int width, int height){
        tileData = new byte[width * height];
        mapWidth = width;
        mapHeight = height;
    }

    /**
     * tileCount adds the whole tiles on the sheet and is never reset, so a second call adds to it.
     * Example: a 100x40 sheet of 16x16 tiles gives 6 columns, 2 rows and 12 tiles; partial edge
     * tiles are not counted.
     */
    void setTileSheet(Image sheet, int width, int height){
        tileWidth = width;
        tileHeight = height;
        int sheetWidth = sheet.getWidth();
        int sheetHeight = sheet.getHeight();
        this.sheet = sheet;
        sheetColumns = sheetWidth / width;
        sheetRows = sheetHeight / height;
        for(int i = 0; i <= sheetHeight - height; i += height)
            for(int j = 0; j <= sheetWidth - width; j += width)
                tileCount++;
    }

    /**
     * Draws the map area whose top-left is srcX,srcY in map pixels into the screen rectangle at
     * dstX,dstY of the given size. Example: with tiles 16 wide, srcX 20 and width 40 cover tile
     * columns 1..3, and the first is drawn at dstX - 4.
     */
    public void drawRegion(Graphics g, int dstX, int dstY, int srcX, int srcY, int width, int height){
        int firstTileX = srcX / tileWidth;
        int firstTileY = srcY / tileHeight;
        int lastTileX = (srcX + width - 1) / tileWidth;
        int lastTileY = (srcY + height - 1) / tileHeight;
        int drawY = dstY + firstTileY * tileHeight - srcY;
        for(int i = firstTileY; i <= lastTileY; ++i){
            int drawX = dstX + firstTileX * tileWidth - srcX;
            int srcOffset = i * mapWidth + firstTileX;
            for(int j = firstTileX; j <= lastTileX; ++j){
                int tileIdx = tileData[srcOffset] & 0xff;
                if(tileIdx != 0){
                    // The clip is the tile's rectangle cut to the destination rectangle, so edge
                    // tiles show only their part that lies inside it.
                    int clipX = drawX < dstX ? dstX : drawX;
                    int clipY = drawY < dstY ? dstY : drawY;
                    int clipRight = drawX + tileWidth;
                    if(clipRight > dstX + width)
                        clipRight = dstX + width;
                    int clipBottom = drawY + tileHeight;
                    if(clipBottom > dstY + height)
                        clipBottom = dstY + height;
                    tileIdx--;
                    int sheetTileX = tileIdx % sheetColumns;
                    int sheetTileY = tileIdx / sheetColumns;
                    g.setClip(clipX, clipY, clipRight - clipX, clipBottom - clipY);
                    // Offsets the whole sheet so the wanted tile lands at drawX,drawY, and the
                    // clip shows only that tile.
                    g.drawImage(sheet, drawX - sheetTileX * tileWidth, drawY - sheetTileY * tileHeight, Graphics.LEFT | Graphics.TOP);
                }
                drawX += tileWidth;
                srcOffset++;
            }

            drawY += tileHeight;
        }

    }

    public int getMapHeight(){
        return mapHeight;
    }

    /**
     * Reads one byte of width, one byte of height, then width*height tile bytes row by row. A
     * missing resource or short data returns false.
     */
    public boolean loadMap(String name){
        try{
            InputStream in = getClass().getResourceAsStream(name);
            mapWidth = in.read();
            mapHeight = in.read();
            allocate(mapWidth, mapHeight);
            new DataInputStream(in).readFully(tileData, 0, mapWidth * mapHeight);
            for(int i = 0; i < mapWidth * mapHeight; i++){
            }
            in.close();
            return true;
        }catch(Exception e){
            return false;
        }
    }

    byte tileData[];
    Image sheet;
    int tileWidth;
    int tileHeight;
    int sheetRows;
    int sheetColumns;
    int tileCount;
    int mapWidth;
    int mapHeight;
}
