/*
 * Loads images and text lines from the application jar. Most assets sit in bank files named
 * resourcePrefix plus a bank number, and entryTable locates each resource index inside its bank.
 * Only one bank's bytes are held at a time, so requesting an entry from another bank replaces the
 * buffer. Images decoded from banks are cached by index. Text files are read line by line into a
 * vector, by default the shared strings vector that getString indexes.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

class ResourceLoader
    implements SpriteData
{

    /**
     * Indexed by resource number, so indices must be below 128.
     */
    static Image imageCache[] = new Image[128];
    private static int lastIndex;
    private static String resourcePrefix;
    /**
     * Three ints per entry: byte offset within its bank, byte length, and bank number.
     */
    private static int entryTable[];
    private static int entryCount;
    private static int loadedBank;
    private static byte bankData[];
    static StringBuffer lineBuffer;
    static Vector strings;

    ResourceLoader()
    {
    }

    static final Image getImage(int i)
    {
        Image image = imageCache[i];
        if(image == null)
        {
            image = loadImage(i);
            imageCache[i] = image;
        }
        return image;
    }

    static final Image createImage(String s)
    {
        Image image = null;
        try
        {
            image = Image.createImage(s);
        }
        catch(Exception exception) { }
        return image;
    }

    static DataInputStream openResource(String path)
    {
        try
        {
            InputStream inputstream = path.getClass().getResourceAsStream(path);
            // The first pass only counts bytes because the length is not known in advance; the
            // resource is then reopened and exactly that many bytes are read.
            int size = 0;
            for(; inputstream.read() != -1; size++);
            inputstream.close();
            inputstream = path.getClass().getResourceAsStream(path);
            byte data[] = new byte[size];
            new DataInputStream(inputstream).readFully(data, 0, size);
            inputstream.close();
            return new DataInputStream(new ByteArrayInputStream(data, 0, size));
        }
        catch(Exception exception)
        {
            // Any failure, including a missing resource, returns null.
            return null;
        }
    }

    static InputStream getStream(int i)
    {
        loadBank(i);
        return new ByteArrayInputStream(bankData, entryTable[i * 3], getEntrySize(i));
    }

    static boolean loadBank(int i)
    {
        int j = entryTable[i * 3 + 2];
        if(loadedBank == j)
            return true;
        try
        {
            InputStream inputstream = resourcePrefix.getClass().getResourceAsStream(resourcePrefix + j);
            int k = getBankSize(j);
            // Marking no bank as loaded before reading means a failed read cannot leave the old
            // bank number paired with a partly filled buffer.
            loadedBank = -1;
            bankData = new byte[k];
            new DataInputStream(inputstream).readFully(bankData, 0, k);
            inputstream.close();
            loadedBank = j;
            return true;
        }
        catch(Exception exception) { }
        return false;
    }

    static int getBankSize(int i)
    {
        int j = 0;
        // Bank 0 also holds the header, a 4-byte value plus 12 bytes per entry. For example, 10
        // entries give 124 header bytes plus the sizes of the entries stored in bank 0.
        if(i == 0)
            j = 4 + 3 * entryCount * 4;
        for(int k = 0; k < entryCount; k++)
            if(entryTable[k * 3 + 2] == i)
                j += entryTable[k * 3 + 1];

        return j;
    }

    static int getEntrySize(int i)
    {
        return entryTable[i * 3 + 1];
    }

    static Image loadImage(int i)
    {
        if(loadBank(i))
            return Image.createImage(bankData, entryTable[i * 3], getEntrySize(i));
        else
            return null;
    }

    public static void loadStrings(String path, Vector vector)
    {
        try
        {
            DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
            String line = readLine(in);
            // A null target means the shared strings vector.
            if(vector == null)
                vector = strings;
            for(; line != null; line = readLine(in))
                vector.addElement(line);

            in.close();
        }
        catch(Exception exception) { }
    }

    public static String getString(int i)
    {
        return (String)strings.elementAt(i);
    }

    protected static String readLine(InputStream inputstream)
        throws Exception
    {
        // lineBuffer is static and reused by every call; toString at the end copies the text out.
        lineBuffer.setLength(0);
        int i = inputstream.read();
        int j = -1;
        // Reading stops at end of stream, a line feed or a zero byte; carriage returns are
        // dropped.
        for(; i != -1 && i != 10 && i != 0; i = inputstream.read())
        {
            int k = i;
            // A backslash followed by n becomes one newline character, so the bytes a, backslash,
            // n give a two-character string ending in a newline.
            if(j == 92 && i == 110)
            {
                lineBuffer.setCharAt(lineBuffer.length() - 1, '\n');
            }
            else
            if(i != 13 && i != 10)
                lineBuffer.append((char)k);
            j = k;
        }

        // Null is returned only at end of stream with nothing read; an empty line ended by a line
        // feed returns an empty string.
        if(i == -1 && lineBuffer.length() == 0)
            return null;
        else
            return lineBuffer.toString();
    }

    static 
    {
        lastIndex = -1;
        loadedBank = -1;
        lineBuffer = new StringBuffer(32);
        strings = new Vector(56);
    }
}
