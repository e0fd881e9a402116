// Stand-in for android.arch.lifecycle.MutableLiveData of android.arch.lifecycle:livedata-core 1.1 (not served
// by the registry): a LiveData whose value anyone may set or post.
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }
}
