/*
 * Collects diagnostics, each with an optional source text and source name, in parallel arrays
 * filled from index 0 up to `last`. `addError` appends and grows the arrays, and `printAndClear`
 * prints every entry with a running number and empties the list. `formatContext` and `lineEnds`
 * build a line excerpt of the source, and `lineEnds` results are cached per source array in an
 * `IdentityMap`.
 */
package sytaza;

import java.io.PrintStream;

import com.fenreren.product.LineSearch;

/**
 * The <code>ErrorHandler</code> is the central point for handling errors, it contains
 * all the errors and the resources related to them.
 */
public final class ErrorHandler {

/**
 * Entry i of `errors`, `sources` and `sourceNames` belong together. `last` is -1 when empty.
 */
public Diagnostic[] errors = new Diagnostic[10];
public char[][] sources = new char[10][];
public String[] sourceNames = new String[10];
public int last = -1;
private int errorCount;
private int warningCount;

public ErrorHandler() { 
    this.warningCount = 0;
    this.errorCount = 0; 
}
public final void addError(char[] source, String sourceName, Diagnostic error) {
    try {
        errors[++last] = error;
    } catch(ArrayIndexOutOfBoundsException ex) {
        // When the 11th diagnostic arrives, `last` is already 10, so the first 10 entries move
        // into arrays of 110 and the new one goes to slot 10. All three arrays keep the same
        // length.
        System.arraycopy(errors, 0, errors = new Diagnostic[last+100], 0, last);
        System.arraycopy(sources, 0, sources = new char[errors.length][], 0, last);
        System.arraycopy(sourceNames, 0, sourceNames = new String[errors.length], 0, last);
        errors[last] = error;
    }
    sources[last] = source;
    sourceNames[last] = sourceName;
    if(error.isWarning())
        warningCount++;
    else
        errorCount++;
}
/**
 * Context is requested at position -1, so it is "(in name)" for a null source with a name, and
 * empty otherwise.
 */
public final void printError(PrintStream out, Diagnostic error, int count, char[] source, String sourceName) {
    out.println(count + " : " + error.severity() + " :");
    out.println(error.message());
    out.println(formatContext(-1, -1, source, sourceName));
}
/**
 * Cuts the source down to the one line containing `sourceStart`, with `start` and `end` rebased to
 * that line. Below the line it builds an underline: spaces before the start, '^' up to the end,
 * and tabs copied so the marks stay aligned with the text.
 */
private String formatContext(int sourceStart, int sourceEnd, char[] source, String sourceName) {

    if (sourceEnd < sourceStart) sourceEnd = sourceStart;

    if (source == null) return sourceName == null ? "" : "(in " + sourceName + ")";
    if (sourceStart < 0) return "";
    int line = 0;
    int end;
    int start;
    try {
        int[] lineEnds = lineEnds(source);
        int len;
        line = (len = lineEnds.length) == 0 ? 0
                : (line = LineSearch.binarySearch(lineEnds, 0, len - 1, sourceStart)) == -2 ? 0 : line == -1 ? len : (line + 1);
	    line--;
	    if(line == -1) {
	        start = sourceStart;
	        if(lineEnds.length == 0) {
	            end = sourceEnd;
	        } else {
	            int last = lineEnds[0];
	            System.arraycopy(source, 0, source = new char[last], 0, last);
	            end = sourceEnd >= last ? last-1 : sourceEnd;
	        }
	    } else {
	        start = 1 + lineEnds[line];
	        start = sourceStart - start; // fix single line offset
	        if(line == lineEnds.length-1) {
	            end = sourceEnd - (1 + lineEnds[line]); // fix single line offset
	            int tail = source.length - lineEnds[len-1] - 1;
	            System.arraycopy(source, 1 + lineEnds[len-1], source = new char[tail], 0, tail);
	        } else {
	            int last = lineEnds[line + 1];
	            end = sourceEnd >= last ? last-1 : sourceEnd;
	            end = end - (1 + lineEnds[line]); // fix single line offset
	            last = last - (1 + lineEnds[line]);
	            System.arraycopy(source, 1 + lineEnds[line], source = new char[last], 0, last);
	        }
	    }
	    // A trailing '\r' from a "\r\n" break is dropped, and `end` is pulled back if it pointed
	    // at it.
	    if(source.length > 0 && source[source.length-1] == '\r') {
	    	final int count = source.length;
	        System.arraycopy(source, 0, source = new char[source.length-1], 0, source.length);
	        if(end == count - 1) end--;
	   }

       char[] underline = new char[end+1];
       for(int i=end+1; --i>=start; ) {
            if(source[i] == '\t')
                underline[i] = '\t';
            else underline[i] = '^';
        }
       for(int i = start; --i >= 0;) {
            if(source[i] == '\t')
                underline[i] = '\t';
            else underline[i] = ' ';
        }
       
	    return
		   	"(line " + (line + 2) +
	        " of " + sourceName +
	        ")\n" + new String(source) + "\n" +
	        new String(underline);
	} catch(ArrayIndexOutOfBoundsException ex) {
	    // Offsets outside the source fall back to the line number followed by dots instead of an
	    // excerpt.
	    return "(line " + (line + 2) +
	        " of " + sourceName +
	        ")\n" + "..........";

	}
}

private IdentityMap cache = new IdentityMap();
/**
 * Returns the positions that end each line, computed once per source array and cached by identity.
 * '\n' and '\r' each end a line, but a '\n' right after '\r' overwrites that entry, so "\r\n"
 * counts once. For "a\r\nb\nc" the result is [2, 4].
 */
private int[] lineEnds(char[] source) {
    Object ends;
    if((ends = cache.get(source)) != null)
        return (int[]) ends;
    int len = source.length;
    // Starts with one slot per ten characters. For sources shorter than ten characters this array
    // is empty, and the first line end triggers growth.
    int[] lineEnds = new int[len / 10];
    int lines = -1;
    int pos = -1;
    int prev = -2;
    char current;
    while(++pos < len) {
        if((current = source[pos]) == '\n') {
            if(prev == pos-1) {
                // a "\r\n" pair ends a single line: keep the position of the '\n'
                lineEnds[lines] = pos;
            } else {
                try {
                    lineEnds[++lines] = pos;
                } catch(ArrayIndexOutOfBoundsException ex) {
                    // `++lines` already points past the full array, so copying `lines` entries
                    // keeps every stored end before the new one is written.
                    System.arraycopy(lineEnds, 0, lineEnds = new int[lines + 500], 0, lines);
                    lineEnds[lines] = pos;
                }
            }
        } else if(current == '\r') {
            prev = pos;
            try {
                lineEnds[++lines] = pos;
            } catch(ArrayIndexOutOfBoundsException ex) {
                System.arraycopy(lineEnds, 0, lineEnds = new int[lines + 500], 0, lines);
                lineEnds[lines] = pos;
            }
        }
    }
    // Trims to the `lines+1` ends found. With no line break this is an empty array.
    System.arraycopy(lineEnds, 0, lineEnds = new int[lines+1], 0, lines+1);
    cache.put(source, lineEnds);
    return lineEnds;
}
/**
 * Returns false when nothing is queued. Otherwise entries print in insertion order numbered from
 * 1, and the result says whether any was an error.
 */
public final boolean printAndClear() {
    if(last == -1) {
        return false;
    }
    int count = 0;
    boolean hasError = false;
    for(int i = 0; i <= last; i++) {
        Diagnostic error = errors[i];
        count++;
        printError(System.out, error, count, sources[i], sourceNames[i]);
        hasError |= errors[i].isError();
    }
    last = -1;
    return hasError;
}

}
