/*
 * A two-way outcome of an asynchronous call: the result on success, a message on failure.
 */
package api;

/** The result of an asynchronous backend or storefront call. */
public interface CartCallback<T> {
    void onSuccess(T object);

    void onError(String errorMessage);
}
