package pelbenix.tm;

import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;
import java.util.Spliterators;

/**
 * An immutable collection containing handles to library objects.
 */
final class LibIterable extends AbstractCollection<Long> implements RandomAccess {

    /**
     * The handles to the library objects referenced by this collection. This collection has the
     * same size as this array.
     */
    private final long[] handles;

    /**
     * Cached typed view; only the first kind and laziness requested are used, and later calls
     * return the same view whatever arguments they pass.
     */
    private List<?> view;

    LibIterable(long[] handles) {
        this.handles = handles;
    }

    @Override
    public Iterator<Long> iterator() {
        // Boxes each handle as it is iterated.
        return Spliterators.iterator(Arrays.spliterator(handles));
    }

    @Override
    public int size() {
        return handles.length;
    }

    /**
     * Returns a view of this collection refined into a `List` of the given kind.
     *
     * @param kind the kind of objects in the resulting list
     * @param lazy indicates whether requests to the runtime library are handled on-demand
     */
    public <T> List<T> typed(ObjectKind kind, boolean lazy) {
        List<?> view = this.view;
        if (view != null)
            return (List<T>) view;
        return (List<T>) (this.view = new LibTypedIterableView<T>(handles, kind, lazy));
    }

    /**
     * Represents a collection with the same size as `LibIterable` with each element
     * strongly-typed according to the `Library` kind. If lazy, this collection requests
     * elements from the runtime library on first access.
     */
    private final class LibTypedIterableView<T> extends AbstractList<T> implements RandomAccess {

        /**
         * The kind of library object represented by the elements of this view.
         */
        private final ObjectKind kind;

        /**
         * The objects of type `T` corresponding to the handles of this view. If lazy, this array
         * is null until the first get operation.
         */
        private T[] objects;

        LibTypedIterableView(long[] handles, ObjectKind kind, boolean lazy) {
            this.kind = kind;
            // Eager views fetch every object up front; lazy views defer this to the first get.
            objects = lazy ? null : Library.requestLibObjects(kind, handles);
        }

        @Override
        public T get(int index) {
            T[] objects = this.objects;
            if (objects == null)
                objects = this.objects = Library.requestLibObjects(kind, handles);
            return objects[index];
        }

        @Override
        public int size() {
            return handles.length;
        }
    }

}
