/*
 * Loads the UI strings for one language from data/languages.xml into a map and answers lookups
 * from it. The constructor picks the language from the default locale, maps any Vietnamese locale
 * to vi_VN, and falls back to en_UK when that language is not found. translate returns the key
 * itself for anything without a translation.
 */
package app.ui;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Localization {
   public static Localization instance = null;
   public HashMap<String, String> strings = null;
   public String language = null;

   public Localization() {
      this.strings = new HashMap<>();
      this.language = Locale.getDefault().toString();
      if (this.language != null && this.language.startsWith("vi")) {
         this.language = "vi_VN";
      }

      // On failure, language is set to en_UK whether or not that second load succeeds.
      if (!this.loadLanguage(this.language)) {
         this.loadLanguage("en_UK");
         this.language = "en_UK";
      }

   }

   public static Localization getInstance() {
      if (instance == null) {
         instance = new Localization();
      }

      return instance;
   }

   public final String translate(String key) {
      String value = null;
      if (this.strings != null) {
         value = this.strings.get(key);
      }

      // Returning the key shows a missing entry as its raw key instead of null.
      return value != null ? value : key;
   }

   /**
    * Reparses the whole XML file on each call and uses the first language element whose name
    * matches.
    */
   public final boolean loadLanguage(String lang) {
      if (this.strings == null) {
         return false;
      } else {
         try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = db.parse(Gdx.files.internal("data/languages.xml").read());
            NodeList nodes = doc.getDocumentElement().getElementsByTagName("language");
            int i = 0;
            for(int n = nodes.getLength(); i < n; ++i) {
               Node top = nodes.item(i);
               String name = top.getAttributes().getNamedItem("name").getTextContent();
               if (name.equals(lang)) {
                  // The map is cleared only once a matching language is found, so a call that
                  // finds no match leaves the earlier strings in place.
                  this.strings.clear();
                  nodes = ((Element)top).getElementsByTagName("string");
                  // The inner loop reuses the outer loop's variables; the return below ends the
                  // method, so the outer loop never resumes.
                  i = 0;
                  for(n = nodes.getLength(); i < n; ++i) {
                     Node nn = nodes.item(i);
                     NamedNodeMap attr = nn.getAttributes();
                     String keyx = attr.getNamedItem("key").getTextContent();
                     String value = attr.getNamedItem("value").getTextContent();
                     // Both a literal <br /> and the XdX marker inside a value become newlines.
                     value = value.replace("<br />", "\n").replace("XdX", "\n");
                     this.strings.put(keyx, value);
                  }

                  return true;
               }
            }
         } catch (Exception e) {

         }

         // Reached when no language matches or on any exception. An exception after clearing, such
         // as from a string element without a value attribute, leaves only the entries read before
         // it.
         return false;
      }
   }
   
}
