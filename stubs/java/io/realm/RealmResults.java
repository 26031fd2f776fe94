// Stand-in for Realm's io.realm.RealmResults (Realm runs only on a device). A read-only list that
// stays live like Realm's: it runs its query again whenever the store has changed through Realm
// calls or a transaction's end. Iteration walks a snapshot, so deleting while looping is safe.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm mRealm;
    private final RealmQuery.Frozen<E> mQuery;
    private List<E> mRows;
    private int mRowsModCount;

    RealmResults(Realm realm, RealmQuery.Frozen<E> query) {
        mRealm = realm;
        mQuery = query;
    }

    List<E> rows() {
        mRealm.checkOpen();
        RealmStore store = mRealm.mStore;
        synchronized (store) {
            if (mRows == null || mRowsModCount != store.mModCount) {
                mRowsModCount = store.mModCount;
                mRows = mQuery.run();
            }
            return mRows;
        }
    }

    private E own(E object) {
        object.mRealm = mRealm;
        return object;
    }

    @Override
    public E get(int location) {
        // While the store is unchanged, the cached row list returns the same instance for a row on
        // every get or iteration, with only its Realm reset. Realm builds a new proxy object on
        // each call, so two reads of one row are not the same object there.
        return own(rows().get(location));
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        Iterator<E> snapshot = new ArrayList<>(rows()).iterator();
        return new Iterator<E>() {
            @Override
            public boolean hasNext() {
                return snapshot.hasNext();
            }

            @Override
            public E next() {
                return own(snapshot.next());
            }
        };
    }

    public E first() {
        List<E> rows = rows();
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return own(rows.get(0));
    }

    public E first(E defaultValue) {
        List<E> rows = rows();
        return rows.isEmpty() ? defaultValue : own(rows.get(0));
    }

    public E last() {
        List<E> rows = rows();
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return own(rows.get(rows.size() - 1));
    }

    public E last(E defaultValue) {
        List<E> rows = rows();
        return rows.isEmpty() ? defaultValue : own(rows.get(rows.size() - 1));
    }

    public boolean deleteAllFromRealm() {
        mRealm.checkOpen();
        mRealm.mStore.checkWritable();
        List<E> rows = new ArrayList<>(rows());
        if (rows.isEmpty()) {
            return false;
        }
        mRealm.mStore.delete(rows);
        return true;
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        mRealm.checkOpen();
        RealmQuery<E> query = new RealmQuery<>(mRealm, mQuery.clazz, null);
        return new RealmResults<>(mRealm, mQuery.with(query.sortStep(fieldNames, sortOrders)));
    }

    public RealmQuery<E> where() {
        mRealm.checkOpen();
        return new RealmQuery<>(mRealm, mQuery.clazz, this);
    }

    public boolean isValid() {
        return !mRealm.isClosed();
    }

    public boolean isManaged() {
        return true;
    }

    /** Queries here run at once, so results are always loaded. */
    public boolean isLoaded() {
        return true;
    }

    public boolean load() {
        return true;
    }
}
