import java.util.Random;

class TextUtil{

    /**
     * Breaks text at spaces or '\n' into lines narrower than maxWidth. Writes (start,end) pairs,
     * or (start,end,width) triples when flags bit 1 is set. Returns the line count. Offsets are
     * shorts, and scanning stops once offsets is full.
     */
    public static int wrapText(String text, BitmapFont font, int maxWidth,
            short[] offsets, int flags){
        //length of input text
        int textLength = text.length();
        //start of current line
        int oldCursor = 0;
        //last possible end-line point
        int endPtr = 0;
        //count of slots in our offsets array
        int capacity = offsets.length;
        //next free slot in our offsets array
        int filled = 0;
        //is the cursor positioned in the beginning of line in each step
        boolean lineStart = true;
        //is the cursor inside a word in each step
        boolean inWord = false;
        //current char while parsing input text
        char cursorChar;
        //for each char in input text
        for(int cursorPtr = 0; cursorPtr < textLength && filled < capacity;
                cursorPtr++){
            //store char in char buffer for performance
            cursorChar = text.charAt(cursorPtr);
            if(cursorChar == '\n'){
                inWord = false;

                if (!lineStart){
                    int lineWidth = font.measureText(text, oldCursor, cursorPtr - oldCursor);
                    // A too-wide line ending in '\n' is cut back to the last word end, if the
                    // line has one.
                    if (lineWidth >= maxWidth && endPtr > oldCursor) {
                        cursorPtr = endPtr;
                    }
                }

                offsets[filled++] = (short)oldCursor;
                offsets[filled++] = (short)cursorPtr;
                if((flags & 1) != 0){
                      int lineWidth = font.measureText(text, oldCursor, cursorPtr - oldCursor);
                      offsets[filled++] = (short)lineWidth;              
                }
                oldCursor = cursorPtr;
                lineStart = true;
            }
            //cursorChar is ' ' or cursor is at the end of input text
            //if we are not adding new char to the word, add the word to our offsets array.
            else if (cursorChar == ' ' || cursorPtr == textLength - 1){
                //a one-char word at the end of input text starts here too
                if (lineStart && cursorChar != ' '){
                    oldCursor = cursorPtr;
                    lineStart = false;
                }
               //if we are in the middle of inserting a word, or at its last char
                if (inWord || cursorChar != ' ') {
                    inWord = false;
                    //measure the length of line-with the word in text buffer.
                    int lineWidth = font.measureText(text, oldCursor, cursorPtr - oldCursor);
                    // Adding this word makes the line too wide, so the line ends at the previous
                    // word end (endPtr). A word alone on its line stays there, however wide.
                    if (lineWidth >= maxWidth && endPtr > oldCursor) {
                        offsets[filled++] = (short)oldCursor;
                        offsets[filled++] = (short)endPtr;
                        if ((flags & 1) != 0)
                            offsets[filled++] = (short)font.measureText(text, oldCursor, endPtr - oldCursor);
                        oldCursor = endPtr;
                        // The loop increment resumes just after endPtr.
                        cursorPtr = oldCursor;
                        lineStart = true;
                    } else {
                        endPtr = cursorPtr;
                    }
                }
            } 
            // We are starting a new word
            else if (!inWord) {
                if (lineStart){
                  oldCursor = cursorPtr;
                  lineStart = false;
                }
                inWord = true;
            }
        }
        // A line still open ends after endPtr: at the final character, endPtr points to that
        // character, so +1 includes it. "ab cd" gives end 5.
        if(!lineStart){
            offsets[filled++] = (short)oldCursor;
            offsets[filled++] = (short)(endPtr + 1);
            if((flags & 1) != 0)
                offsets[filled++] = (short)font.measureText(text, oldCursor, (endPtr + 1) - oldCursor);
        }
        if((flags & 1) != 0)
            return filled / 3;
        else
            return filled / 2;
    }

    /**
     * 16.16 fixed-point product. The long keeps the intermediate from overflowing: 131072*98304
     * gives 196608.
     */
    public static final int fixedMultiply(int a, int b){
        long temp = (long)a * (long)b;
        temp >>= 16;
        return (int)temp;
    }

    /**
     * computeSin repeats every 411774. Adding 102943, a quarter of that, shifts the input by a
     * quarter period.
     */
    public static int fixedSin(int angle){
        angle += 102943;
        return computeSin(angle);
    }

    /**
     * Folds the angle into the first quarter with a sign, then evaluates a polynomial. Expects a
     * non-negative angle, since % keeps the sign.
     */
    public static int computeSin(int angle){
        int mod = angle % 411774;
        int mul = 1;
        if(mod > 102943 && mod <= 205887){
            mod = 205887 - mod;
        } else
        if(mod > 205887 && mod <= 308830){
            mul = -1;
            mod -= 205887;
        } else
        if(mod > 308830){
            mod = 411774 - mod;
            mul = -1;
        }
        // For an input of 65536, square is 65536, temp0 becomes 55152, and the result is 55152.
        int square = fixedMultiply(mod, mod);
        int temp0 = fixedMultiply(498, square) - 10882;
        temp0 = fixedMultiply(temp0, square) + 65536;
        return mul * fixedMultiply(temp0, mod);
    }

    static String lineStarts[] = new String[8];
    static int lineWidths[] = new int[8];
    static StringBuffer scratchBuffer = new StringBuffer(128);
    static Random random = new Random();
}
