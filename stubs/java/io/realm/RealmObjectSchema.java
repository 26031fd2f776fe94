// Stand-in for Realm's io.realm.RealmObjectSchema (Realm runs only on a device): records the
// fields, list fields and primary key a migration declares for one class.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {
    private final String mClassName;
    // Field name to its type: a Java class, or the target class name of a list field.
    private final Map<String, Object> mFields = new LinkedHashMap<>();
    private String mPrimaryKey;

    RealmObjectSchema(String className) {
        mClassName = className;
    }

    public String getClassName() {
        return mClassName;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        checkNewField(fieldName);
        mFields.put(fieldName, fieldType);
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        checkNewField(fieldName);
        mFields.put(fieldName, objectSchema.getClassName());
        return this;
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        if (!mFields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field name '" + fieldName + "' does not exist on schema for '" + mClassName + "'");
        }
        if (mPrimaryKey != null) {
            throw new IllegalStateException(mClassName + " already has a primary key: " + mPrimaryKey);
        }
        mPrimaryKey = fieldName;
        return this;
    }

    public boolean hasField(String fieldName) {
        return mFields.containsKey(fieldName);
    }

    private void checkNewField(String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        if (mFields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + mClassName + "': " + fieldName);
        }
    }
}
