/*
 * Stands in for Realm's io.realm.RealmQuery: conditions on the fields of one stored class,
 * evaluated over the store's rows when a find or count method runs. Conditions in a row are
 * and-ed; or() starts an alternative; beginGroup/endGroup bracket; not() negates the next
 * condition or group.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {

    private final ObjectStore store;
    private final RealmObjectSchema table;
    private final Map<String, Field> fields;
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean negateNext;

    /** Alternatives (or) of condition lists (and). */
    private static final class Group {
        final List<List<Predicate<Object>>> terms = new ArrayList<>();
        final boolean negated;

        Group(boolean negated) {
            this.negated = negated;
            terms.add(new ArrayList<>());
        }

        boolean test(Object row) {
            for (List<Predicate<Object>> term : terms) {
                boolean all = true;
                for (Predicate<Object> condition : term) {
                    if (!condition.test(row)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return !negated;
                }
            }
            return negated;
        }
    }

    RealmQuery(ObjectStore store, Class<E> clazz) {
        this.store = store;
        this.table = store.schema.table(clazz);
        this.fields = ObjectStore.fields(clazz);
        groups.push(new Group(false));
    }

    private Field field(String fieldName) {
        Field field = fields.get(fieldName);
        if (field == null) {
            throw new IllegalArgumentException(table.className + " has no field " + fieldName);
        }
        return field;
    }

    /** Adds a condition on the value of one field. */
    private RealmQuery<E> where(String fieldName, Predicate<Object> test) {
        Field field = field(fieldName);
        return add(row -> test.test(ObjectStore.read(field, row)));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        if (negateNext) {
            condition = condition.negate();
            negateNext = false;
        }
        List<List<Predicate<Object>>> terms = groups.peek().terms;
        terms.get(terms.size() - 1).add(condition);
        return this;
    }

    private static boolean sameString(Object value, String expected) {
        if (expected == null) {
            return value == null;
        }
        return expected.equals(value);
    }

    private static boolean sameNumber(Object value, Number expected) {
        if (expected == null) {
            return value == null;
        }
        return value instanceof Number && ((Number) value).longValue() == expected.longValue();
    }

    private static void requireValues(Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("in() needs at least one value");
        }
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        // The casing argument is ignored here, so the match is always case-sensitive; Realm
        // compares without regard to case when given Case.INSENSITIVE.
        return where(fieldName, v -> sameString(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return where(fieldName, v -> sameNumber(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        requireValues(values);
        return where(fieldName, v -> {
            for (String value : values) {
                if (sameString(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        requireValues(values);
        return where(fieldName, v -> {
            for (Integer value : values) {
                if (sameNumber(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (value == null) {
            throw new IllegalArgumentException("contains() was given null");
        }
        // Casing is ignored here as well, unlike Realm, where Case.INSENSITIVE makes contains()
        // ignore case.
        return where(fieldName, v -> v instanceof String && ((String) v).contains(value));
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return where(fieldName, v -> v instanceof Number && ((Number) v).longValue() < value);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return where(fieldName, v -> v instanceof Date && ((Date) v).getTime() < value.getTime());
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return where(fieldName, v -> v instanceof Number && ((Number) v).longValue() <= value);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() without an open beginGroup()");
        }
        Group group = groups.pop();
        return add(group::test);
    }

    public RealmQuery<E> or() {
        groups.peek().terms.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public long count() {
        return matches().size();
    }

    public RealmResults<E> findAll() {
        // The results are a list fixed at the moment findAll() runs; Realm's RealmResults are live
        // and reflect later changes to the Realm.
        return new RealmResults<>(store, matches());
    }

    public E findFirst() {
        List<E> matches = matches();
        return matches.isEmpty() ? null : matches.get(0);
    }

    /** Matches in ascending order of the field, nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAllSorted(String fieldName) {
        Field field = field(fieldName);
        List<E> matches = matches();
        matches.sort((a, b) -> {
            Object x = ObjectStore.read(field, a);
            Object y = ObjectStore.read(field, b);
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            return ((Comparable) x).compareTo(y);
        });
        return new RealmResults<>(store, matches);
    }

    @SuppressWarnings("unchecked")
    private List<E> matches() {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("a beginGroup() is still open (no endGroup())");
        }
        Group root = groups.peek();
        List<E> matches = new ArrayList<>();
        for (RealmObject row : store.rows(table)) {
            if (root.test(row)) {
                matches.add((E) row);
            }
        }
        return matches;
    }
}
