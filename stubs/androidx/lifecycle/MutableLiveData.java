// Stand-in for androidx.lifecycle's MutableLiveData: a LiveData anyone may set.
package androidx.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
  public MutableLiveData(T value) {
    super(value);
  }

  public MutableLiveData() {}

  @Override
  public void setValue(T value) {
    super.setValue(value);
  }

  @Override
  public void postValue(T value) {
    super.postValue(value);
  }
}
