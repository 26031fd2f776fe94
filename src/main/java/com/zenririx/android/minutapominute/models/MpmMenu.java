package com.zenririx.android.minutapominute.models;

import android.content.Context;

import com.zenririx.android.minutapominute.R;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.models.item.Post;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

/**
 * A row of the drawer's menu from the setup. The selected CATEGORY, IMPORTANT or LATEST row is the
 * timeline the home screen shows; LATEST is the main timeline.
 */
public class MpmMenu extends RealmObject {

    public enum MenuType {
        UNKNOWN, LIVES, LINK, TAG, CATEGORY, IMPORTANT, LATEST
    }

    // Ids of the menus that launch parameters build, never stored.
    private static final String ID_IMPORTANT = "important";
    private static final String ID_NEWEST = "newest";
    private static final String ID_CATEGORY_PREFIX = "category:";

    @PrimaryKey
    private String id;
    private String name;
    private String type;
    private String objectId;
    private String url;
    private int order;
    private boolean isSelected;

    public MpmMenu() {
    }

    /**
     * Replaces the stored menu with the setup's rows, in their order, inside the caller's
     * transaction. The selected row stays selected while it is still in the menu.
     */
    public static void parseJsonResponseAndSaveToRealm(JSONArray itemsJson, Realm realm) throws JSONException {
        MpmMenu selected = getSelectedMenu(realm);
        String selectedId = selected == null ? null : selected.id;
        realm.where(MpmMenu.class).findAll().deleteAllFromRealm();
        for (int i = 0; i < itemsJson.length(); i++) {
            JSONObject json = itemsJson.getJSONObject(i);
            MpmMenu menu = new MpmMenu();
            menu.id = json.getString("id");
            menu.name = Post.optString(json, "name");
            menu.type = Post.optString(json, "type");
            menu.objectId = Post.optString(json, "object_id");
            menu.url = Post.optString(json, "url");
            menu.order = i;
            // Without a selection the home shows the main timeline, so its row is the selected one.
            menu.isSelected = selectedId != null ? menu.id.equals(selectedId) : menu.isMainItem();
            realm.copyToRealm(menu);
        }
    }

    public static RealmResults<MpmMenu> getAll(Realm realm) {
        return realm.where(MpmMenu.class).sort("order", Sort.ASCENDING).findAll();
    }

    /**
     * The selected row; null means the main timeline.
     */
    public static MpmMenu getSelectedMenu(Realm realm) {
        return realm.where(MpmMenu.class).equalTo("isSelected", true).findFirst();
    }

    /**
     * Selects the row with the item's id (and only it) in the stored menu, and marks the item.
     */
    public static void markItemAsSelected(MpmMenu item) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (MpmMenu menu : getAll(realm)) {
            menu.isSelected = menu.id.equals(item.id);
        }
        realm.commitTransaction();
        realm.close();
        item.isSelected = true;
    }

    /**
     * The important timeline, for a screen opened with launch parameters (not stored).
     */
    public static MpmMenu createImportant(Context context) {
        return create(ID_IMPORTANT, context.getString(R.string.models_menu_important), MenuType.IMPORTANT, null);
    }

    /**
     * The newest (main) timeline, for a screen opened with launch parameters (not stored).
     */
    public static MpmMenu createNewest(Context context) {
        return create(ID_NEWEST, context.getString(R.string.models_menu_newest), MenuType.LATEST, null);
    }

    /**
     * A category's timeline (not stored), named after the stored category when there is one.
     */
    public static MpmMenu createCategory(String categoryId) {
        Realm realm = Realm.getDefaultInstance();
        AuthorTagCategory category = AuthorTagCategory.find(realm, categoryId, AuthorTagCategory.TYPE_CATEGORY);
        String name = category == null ? null : category.getName();
        realm.close();
        return create(ID_CATEGORY_PREFIX + categoryId, name, MenuType.CATEGORY, categoryId);
    }

    private static MpmMenu create(String id, String name, MenuType type, String objectId) {
        MpmMenu menu = new MpmMenu();
        menu.id = id;
        menu.name = name;
        menu.type = type.name();
        menu.objectId = objectId;
        return menu;
    }

    public MenuType getType() {
        if (type == null) {
            return MenuType.UNKNOWN;
        }
        try {
            return MenuType.valueOf(type.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return MenuType.UNKNOWN;
        }
    }

    public boolean isMainItem() {
        return getType() == MenuType.LATEST;
    }

    public boolean isImportant() {
        return getType() == MenuType.IMPORTANT;
    }

    public boolean isCategory() {
        return getType() == MenuType.CATEGORY;
    }

    /**
     * The category of a CATEGORY row; null for the other rows.
     */
    public String getCategoryId() {
        return isCategory() ? objectId : null;
    }

    /**
     * The category's or topic's id of the row.
     */
    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
