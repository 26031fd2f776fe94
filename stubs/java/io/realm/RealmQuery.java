// Stand-in for Realm's io.realm.RealmQuery (Realm runs only on a device). Conditions test the
// model's fields by name through reflection; a dotted name ("post.id") follows links, and a list
// on the way matches when any element does. Groups and or() combine as in Realm; sort and distinct
// apply in the order they are called. Field names are checked when the condition is added.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class RealmQuery<E extends RealmObject> {
    private final Realm mRealm;
    private final Class<E> mClass;
    private final RealmResults<E> mSource;
    // Each group is a list of alternatives (or) of conditions that must all hold (and).
    private final Deque<List<List<Predicate<Object>>>> mGroups = new ArrayDeque<>();
    private final Deque<Boolean> mGroupNegated = new ArrayDeque<>();
    private boolean mNot;
    private final List<UnaryOperator<List<E>>> mSteps = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz, RealmResults<E> source) {
        mRealm = realm;
        mClass = clazz;
        mSource = source;
        mGroups.push(newGroup());
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static Predicate<Object> groupPredicate(List<List<Predicate<Object>>> group) {
        return object -> {
            for (List<Predicate<Object>> alternative : group) {
                boolean all = true;
                for (Predicate<Object> condition : alternative) {
                    if (!condition.test(object)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        };
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        if (mNot) {
            condition = condition.negate();
            mNot = false;
        }
        List<List<Predicate<Object>>> group = mGroups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    // ---- field paths and values ----

    private Field[] path(String fieldName) {
        String[] names = fieldName.split("\\.");
        Field[] fields = new Field[names.length];
        Class<?> type = mClass;
        for (int i = 0; i < names.length; i++) {
            fields[i] = RealmStore.field(type, names[i]);
            if (i < names.length - 1) {
                type = linkTarget(fields[i]);
            }
        }
        return fields;
    }

    private static Class<?> linkTarget(Field field) {
        if (RealmObject.class.isAssignableFrom(field.getType())) {
            return field.getType();
        }
        if (RealmList.class.isAssignableFrom(field.getType()) && field.getGenericType() instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            if (argument instanceof Class && RealmObject.class.isAssignableFrom((Class<?>) argument)) {
                return (Class<?>) argument;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + field.getName() + "' is not a link.");
    }

    private static List<Object> values(Object object, Field[] path) {
        List<Object> current = Collections.singletonList(object);
        for (int i = 0; i < path.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                Object value = item == null ? null : RealmStore.read(path[i], item);
                if (i < path.length - 1 && value instanceof List) {
                    next.addAll((List<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    private static Object firstValue(Object object, Field[] path) {
        List<Object> values = values(object, path);
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * Only the field name is checked here. Realm also rejects a value whose type does not fit the
     * field, when the condition is added. This stub lets such a mismatch through. An equalTo
     * against an unlike type, such as a String for an Integer field, simply never matches. A
     * comparison of unlike types, such as greaterThan with an int on a String field, throws only
     * when the results are first read.
     */
    private RealmQuery<E> condition(String fieldName, Predicate<Object> test) {
        Field[] path = path(fieldName);
        return add(object -> {
            for (Object value : values(object, path)) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        });
    }

    private static boolean isIntegral(Number number) {
        return !(number instanceof Double) && !(number instanceof Float);
    }

    private static boolean same(Object a, Object b, Case casing) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        if (casing == Case.INSENSITIVE && a instanceof String && b instanceof String) {
            return ((String) a).equalsIgnoreCase((String) b);
        }
        return a.equals(b);
    }

    /** Order of two non-null values of one field type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (isIntegral(x) && isIntegral(y)) {
                return Long.compare(x.longValue(), y.longValue());
            }
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        throw new IllegalArgumentException("Values of types " + a.getClass() + " and " + b.getClass() + " cannot be compared.");
    }

    /** For sorting: null first, as Realm sorts ascending. */
    private static int compareForSort(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return compare(a, b);
    }

    private static String lower(String value, Case casing) {
        return casing == Case.INSENSITIVE ? value.toLowerCase(Locale.ROOT) : value;
    }

    // ---- conditions ----

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return condition(fieldName, v -> same(v, value, casing));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return condition(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return notEqualTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value, Case casing) {
        return condition(fieldName, v -> !same(v, value, casing));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return condition(fieldName, v -> !same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return condition(fieldName, v -> !same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return condition(fieldName, v -> !same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Date value) {
        return condition(fieldName, v -> !same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return in(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, String[] values, Case casing) {
        return anyOf(fieldName, values, casing);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return anyOf(fieldName, values, Case.SENSITIVE);
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        return anyOf(fieldName, values, Case.SENSITIVE);
    }

    /**
     * An empty values array gives a condition that matches no object. Realm instead rejects an
     * empty array with an IllegalArgumentException.
     */
    private RealmQuery<E> anyOf(String fieldName, Object[] values, Case casing) {
        Object[] copy = values.clone();
        return condition(fieldName, v -> {
            for (Object value : copy) {
                if (same(v, value, casing)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> isNull(String fieldName) {
        return condition(fieldName, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return condition(fieldName, v -> v != null);
    }

    /** An empty string or list. */
    public RealmQuery<E> isEmpty(String fieldName) {
        // A byte[] field is neither a String nor a List, so it never counts as empty in this stub.
        // Realm's isEmpty also covers binary fields and throws for field types it does not
        // support, where this stub just never matches them.
        return condition(fieldName, v -> (v instanceof String && ((String) v).isEmpty()) || (v instanceof List && ((List<?>) v).isEmpty()));
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return condition(fieldName, v -> (v instanceof String && !((String) v).isEmpty()) || (v instanceof List && !((List<?>) v).isEmpty()));
    }

    private RealmQuery<E> compared(String fieldName, Object value, Predicate<Integer> wanted) {
        return condition(fieldName, v -> v != null && wanted.test(compare(v, value)));
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return compared(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return compared(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, double value) {
        return compared(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return compared(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return compared(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return compared(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, double value) {
        return compared(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return compared(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return compared(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return compared(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, double value) {
        return compared(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return compared(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) {
        return compared(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return compared(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, double value) {
        return compared(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return compared(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return condition(fieldName, v -> v instanceof String && lower((String) v, casing).contains(lower(value, casing)));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return beginsWith(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        return condition(fieldName, v -> v instanceof String && lower((String) v, casing).startsWith(lower(value, casing)));
    }

    // ---- grouping ----

    public RealmQuery<E> beginGroup() {
        mGroupNegated.push(mNot);
        mNot = false;
        mGroups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (mGroupNegated.isEmpty()) {
            throw new IllegalStateException("endGroup() without beginGroup()");
        }
        Predicate<Object> group = groupPredicate(mGroups.pop());
        mNot = mGroupNegated.pop();
        return add(group);
    }

    public RealmQuery<E> or() {
        mGroups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> not() {
        mNot = true;
        return this;
    }

    // ---- ordering ----

    public RealmQuery<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        mSteps.add(sortStep(fieldNames, sortOrders));
        return this;
    }

    UnaryOperator<List<E>> sortStep(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        Field[][] paths = new Field[fieldNames.length][];
        for (int i = 0; i < fieldNames.length; i++) {
            paths[i] = path(fieldNames[i]);
        }
        Sort[] orders = sortOrders.clone();
        Comparator<E> comparator = (a, b) -> {
            for (int i = 0; i < paths.length; i++) {
                int result = compareForSort(firstValue(a, paths[i]), firstValue(b, paths[i]));
                if (result != 0) {
                    return orders[i] == Sort.DESCENDING ? -result : result;
                }
            }
            return 0;
        };
        return rows -> {
            List<E> sorted = new ArrayList<>(rows);
            sorted.sort(comparator);
            return sorted;
        };
    }

    /** Keeps the first object of each value of the field. */
    public RealmQuery<E> distinct(String fieldName) {
        Field[] path = path(fieldName);
        mSteps.add(rows -> {
            Set<Object> seen = new HashSet<>();
            List<E> distinct = new ArrayList<>();
            for (E row : rows) {
                Object value = firstValue(row, path);
                if (value instanceof Number) {
                    value = isIntegral((Number) value) ? (Object) ((Number) value).longValue() : (Object) ((Number) value).doubleValue();
                }
                if (seen.add(value)) {
                    distinct.add(row);
                }
            }
            return distinct;
        });
        return this;
    }

    // ---- results ----

    public RealmResults<E> findAll() {
        mRealm.checkOpen();
        if (mGroups.size() != 1) {
            throw new IllegalStateException("beginGroup() without endGroup()");
        }
        return new RealmResults<>(mRealm, new Frozen<>(mRealm, mClass, mSource, groupPredicate(mGroups.peek()), mSteps));
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return findAll().size();
    }

    /** A query fixed at findAll; RealmResults runs it again when the store has changed. */
    static final class Frozen<E extends RealmObject> {
        final Realm realm;
        final Class<E> clazz;
        private final RealmResults<E> source;
        private final Predicate<Object> predicate;
        private final List<UnaryOperator<List<E>>> steps;

        Frozen(Realm realm, Class<E> clazz, RealmResults<E> source, Predicate<Object> predicate, List<UnaryOperator<List<E>>> steps) {
            this.realm = realm;
            this.clazz = clazz;
            this.source = source;
            this.predicate = predicate;
            this.steps = new ArrayList<>(steps);
        }

        Frozen<E> with(UnaryOperator<List<E>> step) {
            Frozen<E> frozen = new Frozen<>(realm, clazz, source, predicate, steps);
            frozen.steps.add(step);
            return frozen;
        }

        @SuppressWarnings("unchecked")
        List<E> run() {
            List<E> rows;
            synchronized (realm.mStore) {
                rows = source == null ? (List<E>) (List<?>) realm.mStore.rows(clazz) : new ArrayList<>(source.rows());
                rows.removeIf(row -> !predicate.test(row));
            }
            for (UnaryOperator<List<E>> step : steps) {
                rows = step.apply(rows);
            }
            return rows;
        }
    }
}
