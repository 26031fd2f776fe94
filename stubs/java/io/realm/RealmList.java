// Stand-in for Realm's io.realm.RealmList (Realm runs only on a device): a plain list. A stored
// object's list holds the stored elements; unmanaged elements added to it inside a transaction
// are stored when the transaction commits (see RealmStore.commit).
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }
}
