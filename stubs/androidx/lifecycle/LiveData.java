// Stand-in for androidx.lifecycle's LiveData: a value held on the main thread and handed to its observers,
// to those of a LifecycleOwner only while it is at least STARTED.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
  private static final Object NOT_SET = new Object();
  private final Map<Observer<? super T>, LifecycleOwner> observers = new LinkedHashMap<>();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private Object data = NOT_SET;
  private int version;

  public LiveData(T value) {
    data = value;
    version = 1;
  }

  public LiveData() {}

  @SuppressWarnings("unchecked")
  public T getValue() {
    return data == NOT_SET ? null : (T) data;
  }

  public boolean isInitialized() {
    return data != NOT_SET;
  }

  protected void setValue(T value) {
    if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException("Cannot invoke setValue on a background thread");
    data = value;
    version++;
    for (Map.Entry<Observer<? super T>, LifecycleOwner> entry : new LinkedHashMap<>(observers).entrySet()) {
      if (observers.containsKey(entry.getKey()) && isActive(entry.getValue())) entry.getKey().onChanged(value);
    }
  }

  /** Sets the value on the main thread later. */
  protected void postValue(T value) {
    // Each post is set here; LiveData keeps only the latest pending one.
    mainHandler.post(() -> setValue(value));
  }

  public void observeForever(Observer<? super T> observer) {
    observers.put(observer, null);
    if (isInitialized()) observer.onChanged(getValue());
  }

  public void observe(LifecycleOwner owner, Observer<? super T> observer) {
    if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
    // Another owner replaces the first here; LiveData throws instead.
    observers.put(observer, owner);
    owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
      if (event == Lifecycle.Event.ON_DESTROY) {
        removeObserver(observer);
      } else if (event == Lifecycle.Event.ON_START && isInitialized() && observers.get(observer) == owner) {
        // Resent on each start here; LiveData skips values the observer has already seen.
        observer.onChanged(getValue());
      }
    });
  }

  public void removeObserver(Observer<? super T> observer) {
    observers.remove(observer);
  }

  public boolean hasObservers() {
    return !observers.isEmpty();
  }

  private static boolean isActive(LifecycleOwner owner) {
    return owner == null || owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
  }
}
