// Stand-in for the Google Cloud Translation v2 REST endpoints that google-cloud-translate 1.95.0 calls:
// GET/POST /language/translate/v2 (query or form-encoded q, target, source, key) and POST
// /language/translate/v2/detect (JSON {"q": [...]}). Works word by word from the word list in data.json.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a word map for each language in the data's translations, from the lower-cased word to its
 * English form, and the reverse, with "en" mapping English words to themselves. handle collects
 * texts from the q parameters and from a JSON body. It guesses each text's language by counting
 * the words found in each list, with English winning ties. To translate, it passes each word
 * through English into the target language, keeping unknown words as they are and carrying over a
 * leading capital.
 */
final class Translate {
    private static final Pattern WORD = Pattern.compile("\\p{L}+(?:['-]\\p{L}+)*");
    private final ApiServer s;
    /** lang → (word → English); "en" holds the English words. */
    private final Map<String, Map<String, String>> toEnglish = new HashMap<>();
    private final Map<String, Map<String, String>> fromEnglish = new HashMap<>();

    Translate(ApiServer s) {
        this.s = s;
        Map<String, String> en = new HashMap<>();
        Iterator<Map.Entry<String, JsonNode>> langs = s.data.path("translations").fields();
        while (langs.hasNext()) {
            Map.Entry<String, JsonNode> l = langs.next();
            Map<String, String> to = new HashMap<>();
            Map<String, String> from = new HashMap<>();
            Iterator<Map.Entry<String, JsonNode>> words = l.getValue().fields();
            while (words.hasNext()) {
                Map.Entry<String, JsonNode> w = words.next();
                to.put(w.getKey().toLowerCase(Locale.ROOT), w.getValue().asText());
                from.putIfAbsent(w.getValue().asText().toLowerCase(Locale.ROOT), w.getKey());
                en.put(w.getValue().asText().toLowerCase(Locale.ROOT), w.getValue().asText());
            }
            toEnglish.put(l.getKey(), to);
            fromEnglish.put(l.getKey(), from);
        }
        toEnglish.put("en", en);
        fromEnglish.put("en", en);
    }

    ApiServer.Res handle(ApiServer.Req r) {
        boolean detect = r.path.equals("/language/translate/v2/detect");
        if (!detect && !r.path.equals("/language/translate/v2")) {
            return null;
        }
        Map<String, String> p = r.allParams();
        List<String> q = new ArrayList<>(r.params("q"));
        JsonNode json = r.jsonOrNull();
        if (json != null) {
            for (JsonNode t : json.path("q").isArray() ? json.path("q") : s.mapper.createArrayNode().add(json.path("q"))) {
                if (!t.isMissingNode()) {
                    q.add(t.asText());
                }
            }
        }
        // Any non-empty key is accepted here, whereas the real service rejects a key that is not
        // valid for a project.
        if (p.get("key") == null || p.get("key").isEmpty()) {
            return error(403, "The request is missing a valid API key.");
        }
        if (q.isEmpty()) {
            return error(400, "Required Text");
        }
        ObjectNode out = s.mapper.createObjectNode();
        ArrayNode list = out.putObject("data").putArray(detect ? "detections" : "translations");
        for (String text : q) {
            String[] d = detect(text);
            if (detect) {
                ObjectNode o = list.addArray().addObject();
                o.put("language", d[0]);
                o.put("confidence", Double.parseDouble(d[1]));
                o.put("isReliable", Double.parseDouble(d[1]) >= 0.5);
                continue;
            }
            String target = p.get("target");
            if (target == null || !fromEnglish.containsKey(target)) {
                return error(400, "Invalid Value for target: " + target);
            }
            String source = p.get("source");
            ObjectNode o = list.addObject();
            o.put("translatedText", translate(text, source == null || source.isEmpty() ? d[0] : source, target));
            if (source == null || source.isEmpty()) {
                o.put("detectedSourceLanguage", d[0]);
            }
        }
        return ApiServer.Res.json(200, out);
    }

    /** {language, confidence}: the language whose word list holds most of the text's words. */
    private String[] detect(String text) {
        Matcher m = WORD.matcher(text);
        Map<String, Integer> hits = new HashMap<>();
        int words = 0;
        while (m.find()) {
            words++;
            String w = m.group().toLowerCase(Locale.ROOT);
            for (Map.Entry<String, Map<String, String>> l : toEnglish.entrySet()) {
                if (l.getValue().containsKey(w)) {
                    hits.merge(l.getKey(), 1, Integer::sum);
                }
            }
        }
        String best = "en";
        int most = 0;
        for (Map.Entry<String, Integer> h : hits.entrySet()) {
            if (h.getValue() > most || h.getValue() == most && h.getKey().equals("en")) {
                best = h.getKey();
                most = h.getValue();
            }
        }
        return new String[] {best, String.valueOf(words == 0 ? 0.0 : Math.round(100.0 * most / words) / 100.0)};
    }

    private String translate(String text, String source, String target) {
        if (source.equals(target)) {
            return text;
        }
        Map<String, String> to = toEnglish.get(source);
        Map<String, String> from = fromEnglish.get(target);
        Matcher m = WORD.matcher(text);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            String w = m.group();
            String lower = w.toLowerCase(Locale.ROOT);
            String en = to == null ? lower : to.get(lower);
            String t = en == null ? null : from.get(en.toLowerCase(Locale.ROOT));
            if (t == null) {
                t = w;
            } else if (Character.isUpperCase(w.charAt(0))) {
                t = Character.toUpperCase(t.charAt(0)) + t.substring(1);
            }
            m.appendReplacement(b, Matcher.quoteReplacement(t));
        }
        m.appendTail(b);
        return b.toString();
    }

    private ApiServer.Res error(int code, String message) {
        ObjectNode o = s.mapper.createObjectNode();
        ObjectNode e = o.putObject("error");
        e.put("code", code);
        e.put("message", message);
        e.putArray("errors").addObject().put("message", message).put("reason", code == 403 ? "forbidden" : "invalid");
        return ApiServer.Res.json(code, o);
    }
}
