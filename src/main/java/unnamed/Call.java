/*
 * Describes an HTTP call that runs either synchronously through execute or asynchronously through
 * enqueue with a callback, plus a factory that makes calls from requests.
 */
package unnamed;

public interface Call extends Cloneable {
   HttpResponse execute();

   void enqueue(ResponseCallback callback);

   void cancel();

   public interface Factory {
      Call newCall(HttpRequest request);
   }
}
