/*
 * Pairs a display name with a ttf_name string in a plain mutable holder; neither value is checked,
 * so null is kept as given.
 */
package tamil.photo.editor.text;

public class FontItems {

  String name;

  String ttf_name;

  public FontItems(String name, String ttf_name) {
    this.name = name;
    this.ttf_name = ttf_name;
  }

  public String getName() {
    return name;
  }

  public String getTtf_name() {
    return ttf_name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setTtf_name(String ttf_name) {
    this.ttf_name = ttf_name;
  }
}
