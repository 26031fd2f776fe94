package com.zenririx.android.minutapominute.models;

import com.zenririx.android.minutapominute.models.item.Post;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

/**
 * A CSS or JS file of the setup that the detail page links (HtmlForWebView), kept in the app's
 * files directory under a name that includes its version. A replaced or dropped file is only
 * marked, because an open page may still use it; BaseApplication deletes marked files at start-up.
 */
public class Asset extends RealmObject {

    public static final String TYPE_STYLE = "style";
    public static final String TYPE_SCRIPT = "script";

    @PrimaryKey
    private String fileName;
    private String name;
    private String type;
    private int version;
    private int order;
    private String url;
    private String content;
    private boolean toDelete;

    public Asset() {
    }

    /**
     * Saves the setup's asset list inside the caller's transaction and returns the assets whose
     * files must be written now (new ones and new versions): getContent(), or else the file at
     * getUrl(), goes to getFilesDir()/getFileName(). Assets left out of the list are marked for
     * deletion.
     */
    public static List<Asset> updateFromJson(JSONArray assetsJson, Realm realm) throws JSONException {
        List<Asset> assetsToWrite = new ArrayList<>();
        Set<String> currentFileNames = new HashSet<>();
        for (int i = 0; i < assetsJson.length(); i++) {
            JSONObject json = assetsJson.getJSONObject(i);
            Asset asset = new Asset();
            asset.name = json.getString("name");
            asset.type = json.getString("type");
            asset.version = json.optInt("version", 0);
            asset.fileName = "v" + asset.version + "_" + asset.name;
            asset.order = i;
            asset.url = Post.optString(json, "url");
            asset.content = Post.optString(json, "content");
            currentFileNames.add(asset.fileName);

            Asset stored = realm.where(Asset.class).equalTo("fileName", asset.fileName).findFirst();
            boolean needsFile = stored == null || stored.toDelete;
            asset = realm.copyToRealmOrUpdate(asset);
            if (needsFile) {
                assetsToWrite.add(asset);
            }
        }
        for (Asset asset : realm.where(Asset.class).findAll()) {
            if (!currentFileNames.contains(asset.fileName)) {
                asset.toDelete = true;
            }
        }
        return assetsToWrite;
    }

    public static RealmResults<Asset> getAssetsToDelete(Realm realm) {
        return realm.where(Asset.class).equalTo("toDelete", true).findAll();
    }

    public static List<Asset> getStyles(Realm realm) {
        return getActive(realm, TYPE_STYLE);
    }

    public static List<Asset> getScripts(Realm realm) {
        return getActive(realm, TYPE_SCRIPT);
    }

    private static List<Asset> getActive(Realm realm, String type) {
        return realm.where(Asset.class).equalTo("type", type).equalTo("toDelete", false).sort("order", Sort.ASCENDING).findAll();
    }

    /**
     * Whether the setup's files are there; without them a detail page can't be styled.
     */
    public static boolean someAssetsExists() {
        Realm realm = Realm.getDefaultInstance();
        boolean exists = realm.where(Asset.class).equalTo("toDelete", false).count() > 0;
        realm.close();
        return exists;
    }

    /**
     * The file's name in the app's files directory.
     */
    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
