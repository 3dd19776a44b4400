/*
 * Splits a line on a single delimiter character, keeping every empty field, including a trailing
 * one.
 */
package unnamed;

public final class StringSplitter {

    /**
     * n delimiters always give n + 1 parts: "a,,b," on ',' yields "a", "", "b", "". An empty line
     * yields one empty part.
     */
    private static String[] splitOn(String line, char delimiter) {
        int partCount = 1;
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == delimiter) {
                partCount++;
            }
        }

        String[] parts = new String[partCount];

        int offset = 0;

        for (int i = 0; i < partCount; i++) {
            // True after a trailing delimiter or for an empty line, giving a final empty field.
            if (offset >= line.length()) {
                parts[i] = "";
            } else {
                int end = line.indexOf(delimiter, offset);
                if (end == -1) {
                    end = line.length();
                }
                String part = line.substring(offset, end);
                parts[i] = part;

                offset = end + 1;
            }
        }
        return parts;
    }

}
