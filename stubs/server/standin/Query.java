// Stand-in for the API server's search language (the `q=` parameter of review and mention lists):
// terms `field:value`, `field:[a TO b]`, "exact phrase", bare words, NOT/AND/OR and parentheses.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Parses a query into a tree of predicates over a Doc. OR binds looser than AND, and neighbouring
 * terms with no operator between them are joined by AND. NOT or a leading '-' negates the next
 * term. A quoted phrase matches as a whole word, ignoring case. field:value compares
 * case-insensitively, with yes and no read as true and false. field:[a TO b] is an inclusive
 * numeric range in which * leaves a side open. A blank query matches everything.
 */
final class Query {
    interface Doc {
        String field(String name);
        String text();
    }

    interface Node {
        boolean test(Doc d);
    }

    private final List<String> tokens = new ArrayList<>();
    private int pos;

    static Node parse(String q) {
        Query p = new Query();
        p.tokenize(q == null ? "" : q);
        if (p.tokens.isEmpty()) {
            return d -> true;
        }
        Node n = p.or();
        if (p.pos < p.tokens.size()) {
            throw new IllegalArgumentException("Unexpected '" + p.tokens.get(p.pos) + "' in query");
        }
        return n;
    }

    private void tokenize(String s) {
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '(' || c == ')') {
                tokens.add(String.valueOf(c));
                i++;
            } else if (c == '"') {
                int end = s.indexOf('"', i + 1);
                if (end < 0) {
                    end = s.length();
                }
                tokens.add("\"" + s.substring(i + 1, end));
                i = end + 1;
            } else {
                StringBuilder b = new StringBuilder();
                while (i < s.length()) {
                    c = s.charAt(i);
                    if (c == '[') {
                        int end = s.indexOf(']', i);
                        if (end < 0) {
                            throw new IllegalArgumentException("Unclosed range in query");
                        }
                        b.append(s, i, end + 1);
                        i = end + 1;
                    } else if (Character.isWhitespace(c) || c == '(' || c == ')' || c == '"') {
                        break;
                    } else {
                        b.append(c);
                        i++;
                    }
                }
                tokens.add(b.toString());
            }
        }
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private Node or() {
        Node left = and();
        while ("OR".equals(peek())) {
            pos++;
            final Node a = left;
            final Node b = and();
            left = d -> a.test(d) || b.test(d);
        }
        return left;
    }

    private Node and() {
        Node left = unary();
        while (peek() != null && !"OR".equals(peek()) && !")".equals(peek())) {
            if ("AND".equals(peek())) {
                pos++;
            }
            final Node a = left;
            final Node b = unary();
            left = d -> a.test(d) && b.test(d);
        }
        return left;
    }

    private Node unary() {
        String t = peek();
        if (t == null) {
            throw new IllegalArgumentException("Incomplete query");
        }
        if ("NOT".equals(t)) {
            pos++;
            final Node n = unary();
            return d -> !n.test(d);
        }
        if (t.startsWith("-") && t.length() > 1) {
            tokens.set(pos, t.substring(1));
            final Node n = unary();
            return d -> !n.test(d);
        }
        pos++;
        if ("(".equals(t)) {
            Node n = or();
            if (!")".equals(peek())) {
                throw new IllegalArgumentException("Missing ')' in query");
            }
            pos++;
            return n;
        }
        if (t.startsWith("\"")) {
            final Pattern p = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(t.substring(1).trim())
                    + "(?![\\p{L}\\p{N}])", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            return d -> p.matcher(d.text()).find();
        }
        int colon = t.indexOf(':');
        if (colon > 0) {
            final String field = t.substring(0, colon);
            final String value = t.substring(colon + 1);
            if (value.startsWith("[") && value.endsWith("]")) {
                String[] r = value.substring(1, value.length() - 1).split("\\s+TO\\s+");
                if (r.length != 2) {
                    throw new IllegalArgumentException("Bad range " + value);
                }
                final double lo = "*".equals(r[0].trim()) ? Double.NEGATIVE_INFINITY : Double.parseDouble(r[0].trim());
                final double hi = "*".equals(r[1].trim()) ? Double.POSITIVE_INFINITY : Double.parseDouble(r[1].trim());
                return d -> {
                    String v = d.field(field);
                    if (v == null || v.isEmpty()) {
                        return false;
                    }
                    double x = Double.parseDouble(v);
                    return x >= lo && x <= hi;
                };
            }
            final String want = norm(value);
            return d -> want.equals(norm(d.field(field)));
        }
        final String word = t.toLowerCase(Locale.ROOT);
        return d -> d.text().toLowerCase(Locale.ROOT).contains(word);
    }

    private static String norm(String v) {
        if (v == null) {
            return "";
        }
        String s = v.toLowerCase(Locale.ROOT);
        if (s.equals("yes")) {
            return "true";
        }
        return s.equals("no") ? "false" : s;
    }
}
