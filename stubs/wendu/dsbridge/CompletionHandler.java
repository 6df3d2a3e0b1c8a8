/*
 * Stand-in for the DSBridge library's CompletionHandler (package wendu.dsbridge), which no registry
 * that this project reaches serves. Only the member that the app calls.
 */
package wendu.dsbridge;

/**
 * Handed to an asynchronous bridge method: complete() sends its answer back to the page.
 */
public interface CompletionHandler<T> {
    void complete(T retValue);
}
