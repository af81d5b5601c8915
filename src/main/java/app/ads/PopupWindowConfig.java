/*
 * Holds popup display settings read by Gson and copies them into and out of an Android Bundle
 * under flat dotted keys. saveToBundle writes a PopupWindowConfig marker, plus a boolean marker
 * for each non-null nested object, and writes each leaf only when it is non-null. fromBundle reads
 * those markers to decide which nested objects to build, and restores absent leaves as null.
 * Toolbar menu items travel as strings through MenuItem2.toString and fromString. Both methods
 * must use identical key names, because a key spelt differently on one side silently drops that
 * value.
 */
package app.ads;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PopupWindowConfig {

  @SerializedName("premium")
  public Integer premium;

  @SerializedName("height")
  public Integer height;

  /**
   * Starts at 1, so a Gson read without a type key keeps 1. fromBundle, however, sets type to null
   * when the bundle lacks the key.
   */
  @SerializedName("type")
  public Integer type = 1;

  @SerializedName("animation")
  public String animation;

  @SerializedName("close_button")
  public CloseButton close_button;

  @SerializedName("config_html")
  public ConfigHtml config_html;

  @SerializedName("image")
  public ConfigImage image;

  @SerializedName("toolbar")
  public Toolbar2 toolbar;

  @SerializedName("action_button")
  public ActionButton action_button;

  public static class ActionButton {
    @SerializedName("url")
    public String url;
    @SerializedName("title")
    public String title;

    /**
     * True only when both title and url are non-empty. TextUtils.isEmpty treats null as empty, so
     * a missing field on either side disables the button.
     */
    public boolean isEnabled() {
      return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(url);
    }

    @NonNull
    @Override
    public String toString() {
      return "{" +
              "url=" + url +
              ", title=" + title +
              ", isEnabled()=" + isEnabled() +
              '}';
    }
  }

  /**
   * Its menu survives a bundle round trip only in the text form that MenuItem2 writes and parses.
   */
  public static class Toolbar2 {
    @SerializedName("title")
    public String title;

    @SerializedName("menu")
    public ArrayList<MenuItem2> menu;

    @SerializedName("icons")
    public Icons icons;

    @NonNull
    @Override
    public String toString() {
      return "Toolbar{" +
              "title='" + title + '\'' +
              ", menu=" + menu +
              ", icons=" + icons +
              '}';
    }
  }

  public static class ConfigImage {
    @SerializedName("action")
    public String action;

    @SerializedName("alt")
    public String alt;

    @SerializedName("background")
    public String background;

    @SerializedName("url")
    public String url;

    @SerializedName("scale")
    public String scale;

    @SerializedName("animation")
    public Integer animation;

    @NonNull
    @Override
    public String toString() {
      return "ConfigImage{" +
              "action='" + action + '\'' +
              ", alt='" + alt + '\'' +
              ", background='" + background + '\'' +
              ", url='" + url + '\'' +
              ", scale='" + scale + '\'' +
              ", animation=" + animation +
              '}';
    }
  }

  public static class CloseButton {
    @Nullable
    @SerializedName("color")
    public String color;

    @Nullable
    @SerializedName("background")
    public String background;

    /**
     * Starts at 0, but fromBundle leaves it null when the bundle has no close_button.position key.
     */
    @SerializedName("position")
    public Integer position = 0;

    /**
     * Leaves out background.
     */
    @NonNull
    @Override
    public String toString() {
      return "CloseButton{" +
              "position=" + position +
              ", color='" + color + '\'' +
              '}';
    }
  }

  public static class ConfigHtml {
    @SerializedName("url")
    public String url;
  }

  public static class MenuItem2 {
    @Nullable
    @SerializedName("title")
    public String title;
    @Nullable
    @SerializedName("action")
    public String action;

    /**
     * Used by fromString and by Gson to build an empty item before its fields are filled.
     */
    public MenuItem2() {}

    public MenuItem2(@Nullable String title, @Nullable String action) {
      this.title = title;
      this.action = action;
    }

    // Parses the "title\n\n\naction" form written by toString()
    @Nullable
    public static MenuItem2 fromString(@Nullable String string) {
      if (string != null) {
        // With no separator, or with any split count other than two, the method gives null, and
        // fromBundle then drops that item. For example, "Home\n\n\nopen" splits into Home and
        // open.
        String[] parts = string.split("\n\n\n");
        if (parts.length == 2) {
          MenuItem2 menuItem = new MenuItem2();
          // String concatenation in toString writes a null field as the text null, so that text
          // maps back to null here. For example, a null title with action open is stored as
          // "null\n\n\nopen" and restored with a null title.
          menuItem.title = parts[0].equals("null") ? null:parts[0];
          menuItem.action = parts[1].equals("null") ? null:parts[1];
          return menuItem;
        }
      }
      return null;
    }

    @Override
    @NonNull
    public String toString() {
      return title + "\n\n\n" + action;
    }

  }

  public static class Icons {
    @SerializedName("cast")
    public Integer cast;

    @SerializedName("premium")
    public Integer premium;

    @SerializedName("settings")
    public Integer settings;

    @SerializedName("browser_back")
    public Integer browser_back;

    @SerializedName("browser_home")
    public Integer browser_home;

    @NonNull
    @Override
    public String toString() {
      return "Icons{" +
              "cast=" + cast +
              ", premium=" + premium +
              ", settings=" + settings +
              ", browser_back=" + browser_back +
              ", browser_home=" + browser_home +
              '}';
    }
  }

  /**
   * Writes the PopupWindowConfig marker first, so fromBundle can tell a saved config from an
   * unrelated bundle. It then writes each non-null value under its own key. Nulls are checked
   * before unboxing, so a null field writes nothing, and fromBundle reads it back as null.
   */
  public void saveToBundle(@NonNull Bundle bundle) {
    bundle.putBoolean("PopupWindowConfig",true);
    if (premium != null) bundle.putInt("premium",premium);
    if (height != null) bundle.putInt("height",height);
    if (animation != null) bundle.putString("animation",animation);
    if (type != null) bundle.putInt("type",type);

    // Each nested object gets a boolean presence key. An object whose leaves are all null
    // therefore comes back as an empty instance, not as null.
    if (this.close_button != null) {
      bundle.putBoolean("close_button",true);

      if (this.close_button.position != null) bundle.putInt("close_button.position",this.close_button.position);
      if (this.close_button.color != null) bundle.putString("close_button.color",this.close_button.color);
      if (this.close_button.background != null) bundle.putString("close_button.background",this.close_button.background);
    }

    if (this.config_html != null) {
      bundle.putBoolean("config_html",true);
      if (this.config_html.url != null) bundle.putString("config_html.url",this.config_html.url);
    }

    if (this.action_button != null) {
      bundle.putBoolean("action_button",true);
      if (this.action_button.url != null) bundle.putString("action_button.url",this.action_button.url);
      if (this.action_button.title != null) bundle.putString("action_button.title",this.action_button.title);
    }

    // Stored under the config_image prefix rather than the field name image, and fromBundle reads
    // the same prefix.
    if (this.image != null) {
      bundle.putBoolean("config_image",true);
      if (this.image.url != null) bundle.putString("config_image.url",this.image.url);
      if (this.image.action != null) bundle.putString("config_image.action",this.image.action);
      if (this.image.alt != null) bundle.putString("config_image.alt",this.image.alt);
      if (this.image.background != null) bundle.putString("config_image.background",this.image.background);
      if (this.image.scale != null) bundle.putString("config_image.scale",this.image.scale);
      if (this.image.animation != null) bundle.putInt("config_image.animation",this.image.animation);
    }

    if (this.toolbar != null) {
      bundle.putBoolean("toolbar",true);
      if (this.toolbar.title != null) bundle.putString("toolbar.title",this.toolbar.title);
      // A null or empty menu writes no key, and fromBundle then leaves menu null. An empty list
      // therefore comes back as null.
      if (this.toolbar.menu != null && this.toolbar.menu.size() >0) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (MenuItem2 menuItem : this.toolbar.menu) {
          // Each item becomes one string, so the whole menu fits in a string ArrayList. For
          // example, title Home with action open becomes "Home\n\n\nopen".
          arrayList.add(menuItem.toString());
        }
        bundle.putStringArrayList("toolbar.menu",arrayList);
      }

      // Like the other nested objects, icons gets its own marker, so an Icons instance with
      // all-null fields is still rebuilt.
      if (this.toolbar.icons != null) {
        bundle.putBoolean("toolbar.icons",true);

        if (this.toolbar.icons.browser_back != null)
          bundle.putInt("toolbar.icons.browser_back",this.toolbar.icons.browser_back);
        if (this.toolbar.icons.browser_home != null)
          bundle.putInt("toolbar.icons.browser_home",this.toolbar.icons.browser_home);
        if (this.toolbar.icons.cast != null)
          bundle.putInt("toolbar.icons.cast",this.toolbar.icons.cast);
        if (this.toolbar.icons.premium != null)
          bundle.putInt("toolbar.icons.premium",this.toolbar.icons.premium);
        if (this.toolbar.icons.settings != null)
          bundle.putInt("toolbar.icons.settings",this.toolbar.icons.settings);
      }
    }


  }



  /**
   * Returns null unless the PopupWindowConfig marker is true. A bundle that never went through
   * saveToBundle therefore gives null.
   */
  @Nullable
  public static PopupWindowConfig fromBundle(@NonNull Bundle bundle) {
    if (bundle.getBoolean("PopupWindowConfig",false)) {
      PopupWindowConfig popupWindowConfig = new PopupWindowConfig();
      // Each int read is guarded by containsKey, because getInt returns 0 for a missing key and
      // would turn an absent value into 0 instead of null.
      popupWindowConfig.premium = bundle.containsKey("premium") ? bundle.getInt("premium"):null;
      popupWindowConfig.height = bundle.containsKey("height") ? bundle.getInt("height"):null;
      // getString already returns null for a missing key, so string reads need no containsKey
      // check.
      popupWindowConfig.animation = bundle.getString("animation");
      popupWindowConfig.type = bundle.containsKey("type") ? bundle.getInt("type"):null;

      // A nested object is built only when its marker is true. Its leaves then follow the same
      // rule: a missing key means null.
      if (bundle.getBoolean("close_button",false)) {
        popupWindowConfig.close_button = new CloseButton();
        popupWindowConfig.close_button.position =
                bundle.containsKey("close_button.position") ? bundle.getInt("close_button.position"):null;
        popupWindowConfig.close_button.color = bundle.getString("close_button.color");
        popupWindowConfig.close_button.background = bundle.getString("close_button.background");
      }


      if (bundle.getBoolean("config_html",false)) {
        popupWindowConfig.config_html = new ConfigHtml();
        popupWindowConfig.config_html.url = bundle.getString("config_html.url");
      }

      if (bundle.getBoolean("action_button",false)) {
        popupWindowConfig.action_button = new ActionButton();
        popupWindowConfig.action_button.url = bundle.getString("action_button.url");
        popupWindowConfig.action_button.title = bundle.getString("action_button.title");
      }

      if (bundle.getBoolean("config_image",false)) {
        popupWindowConfig.image = new ConfigImage();
        popupWindowConfig.image.url = bundle.getString("config_image.url");
        popupWindowConfig.image.action = bundle.getString("config_image.action");
        popupWindowConfig.image.alt = bundle.getString("config_image.alt");
        popupWindowConfig.image.background = bundle.getString("config_image.background");
        popupWindowConfig.image.scale = bundle.getString("config_image.scale");
        popupWindowConfig.image.animation =
                bundle.containsKey("config_image.animation") ? bundle.getInt("config_image.animation"):null;
      }

      if (bundle.getBoolean("toolbar",false)) {
        popupWindowConfig.toolbar = new Toolbar2();
        popupWindowConfig.toolbar.title = bundle.getString("toolbar.title");

        // A null list means saveToBundle wrote no menu, either because the menu was null or
        // because it was empty. In that case menu stays null.
        ArrayList<String> arrayList = bundle.getStringArrayList("toolbar.menu");
        if (arrayList != null) {
          popupWindowConfig.toolbar.menu = new ArrayList<>();
          for (String string : arrayList) {
            MenuItem2 menuItem2 = MenuItem2.fromString(string);
            // Strings that fromString rejects are skipped, so the restored menu can be shorter
            // than the saved one.
            if (menuItem2 != null) {
              popupWindowConfig.toolbar.menu.add(menuItem2);
            }
          }
        }

        if (bundle.getBoolean("toolbar.icons",false)) {
          popupWindowConfig.toolbar.icons = new Icons();
          popupWindowConfig.toolbar.icons.browser_back =
                  bundle.containsKey("toolbar.icons.browser_back") ? bundle.getInt("toolbar.icons.browser_back"):null;
          popupWindowConfig.toolbar.icons.browser_home =
                  bundle.containsKey("toolbar.icons.browser_home") ? bundle.getInt("toolbar.icons.browser_home"):null;
          popupWindowConfig.toolbar.icons.cast =
                  bundle.containsKey("toolbar.icons.cast") ? bundle.getInt("toolbar.icons.cast"):null;
          popupWindowConfig.toolbar.icons.premium =
                  bundle.containsKey("toolbar.icons.premium") ? bundle.getInt("toolbar.icons.premium"):null;
          popupWindowConfig.toolbar.icons.settings =
                  bundle.containsKey("toolbar.icons.settings") ? bundle.getInt("toolbar.icons.settings"):null;
        }
      }
      return popupWindowConfig;
    } else {
      return null;
    }
  }

  /**
   * Leaves out action_button.
   */
  @NonNull
  @Override
  public String toString() {
    return "PopupWindowConfig{" +
            "premium=" + premium +
            ", height=" + height +
            ", type=" + type +
            ", animation=" + animation +
            ", close_button=" + close_button +
            ", config_html=" + config_html +
            ", image=" + image +
            ", toolbar=" + toolbar +
            '}';
  }
}
