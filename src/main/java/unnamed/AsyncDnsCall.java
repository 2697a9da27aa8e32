/*
 * Runs one hostname lookup as a queued task and reports the outcome to a single callback. An
 * AtomicReference holds the call's state. enqueue moves it from Idle to Enqueued, storing the
 * callback, and schedules this task on a new queue from the dispatcher. execute performs the
 * lookup and then tries to swap Enqueued for Executing. Only a successful swap reports addresses
 * or the lookup failure to the callback, so any call whose state has already moved on reports
 * nothing further.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class AsyncDnsCall extends QueuedTask implements DnsResolver.LookupCall {
   public final TaskScheduler dispatcher;
   public final DnsResolver dns;
   public final DnsResolver.LookupRequest request;
   /**
    * Holds a CallState singleton, or an Enqueued instance that carries the callback. It is only
    * ever changed through conditional swaps, so concurrent enqueue and execute calls cannot both
    * claim the same transition.
    */
   public final AtomicReference state;

   public AsyncDnsCall(TaskScheduler dispatcher, DnsResolver dns, DnsResolver.LookupRequest request) {
      // The task name is the hostname followed by " dns".
      super(request.getHostname() + " dns", false);
      // Each getClass call throws NullPointerException for a null argument before any field is
      // set.
      dispatcher.getClass();
      dns.getClass();
      request.getClass();
      this.dispatcher = dispatcher;
      this.dns = dns;
      this.request = request;
      this.state = new AtomicReference<>(AsyncDnsCall.CallState.Idle.INSTANCE);
   }

   @Override
   public void enqueue(DnsResolver.LookupCallback callback) {
      callback.getClass();
      // The swap happens only from Idle, so only the first enqueue stores its callback. previous
      // is the state seen before the attempt.
      Object previous = AtomicUtils.getAndSetIf(this.state, new AsyncDnsCall.CallState.Enqueued(callback), current -> current instanceof AsyncDnsCall.CallState.Idle);
      if (previous instanceof AsyncDnsCall.CallState.Idle) {
         TaskQueue.scheduleDefault(this.dispatcher.newQueue(), this, 0L, 2, null);
      } else {
         // Enqueued or Executing means the call was already enqueued, so this only logs and never
         // invokes the new callback. Canceled fails the new callback at once with an IOException.
         // Any other state throws.
         if (!(previous instanceof AsyncDnsCall.CallState.Enqueued) && !Objects2.areEqual(previous, AsyncDnsCall.CallState.Executing.INSTANCE)) {
            if (!Objects2.areEqual(previous, AsyncDnsCall.CallState.Canceled.INSTANCE)) {
               throw new UnrecoverableStateException();
            }

            callback.onFailure(this, new IOException("canceled"));
            return;
         }

         GservicesLog.error("already enqueued");
      }

   }

   @Override
   public DnsResolver.LookupRequest getRequest() {
      return request;
   }

   @Override
   public long execute() {
      AsyncDnsCall.CallState.Enqueued enqueuedCall = null;
      try {
         // Lets the catch below accept the checked exception from the lookup.
         if (false) {
            throw (UnknownHostException) null;
         }
         // The lookup runs before the state is checked. If the state is no longer Enqueued when it
         // returns, the swap below fails and the results are dropped.
         Iterable addresses = this.dns.lookup(this.getRequest().getHostname());
         Object previous = AtomicUtils.getAndSetIf(this.state, AsyncDnsCall.CallState.Executing.INSTANCE, current -> current instanceof AsyncDnsCall.CallState.Enqueued);
         AsyncDnsCall.CallState.Enqueued enqueued;
         if (previous instanceof AsyncDnsCall.CallState.Enqueued) {
            enqueued = (AsyncDnsCall.CallState.Enqueued) previous;
         } else {
            enqueued = null;
         }
         if (enqueued != null) {
            DnsResolver.LookupCallback callback = enqueued.getCallback();
            if (callback != null) {
               // Each address becomes a Resolved entry paired with the requested hostname. The
               // list is presized from the address iterable, with 10 as the fallback.
               ArrayList results = new ArrayList<>(CollectionUtils.sizeOrDefault(addresses, 10));
               for (InetAddress address : (Iterable<InetAddress>) addresses) {
                  results.add(new DnsResolver.LookupResult.Resolved(this.getRequest().getHostname(), address));
               }
               callback.onAddresses(this, true, results);
            }
         }
      } catch (UnknownHostException e) {
         // The failure path uses the same swap, so a lookup error reaches the callback only if the
         // call was still Enqueued.
         Object previous = AtomicUtils.getAndSetIf(this.state, AsyncDnsCall.CallState.Executing.INSTANCE, current -> current instanceof AsyncDnsCall.CallState.Enqueued);
         if (previous instanceof AsyncDnsCall.CallState.Enqueued) {
            enqueuedCall = (AsyncDnsCall.CallState.Enqueued) previous;
         }
         if (enqueuedCall != null) {
            DnsResolver.LookupCallback callback = enqueuedCall.getCallback();
            if (callback != null) {
               callback.onFailure(this, e);
            }
         }
      }
      return -1L;
   }

   public interface CallState {
      public static final class Canceled implements AsyncDnsCall.CallState {
         public static final AsyncDnsCall.CallState.Canceled INSTANCE = new AsyncDnsCall.CallState.Canceled();
      }

      public static final class Executing implements AsyncDnsCall.CallState {
         public static final AsyncDnsCall.CallState.Executing INSTANCE = new AsyncDnsCall.CallState.Executing();
      }

      public static final class Idle implements AsyncDnsCall.CallState {
         public static final AsyncDnsCall.CallState.Idle INSTANCE = new AsyncDnsCall.CallState.Idle();
      }

      /**
       * The only state that carries data; execute reads the callback from it after winning the
       * swap.
       */
      public static final class Enqueued implements AsyncDnsCall.CallState {
         public final DnsResolver.LookupCallback callback;

         public Enqueued(DnsResolver.LookupCallback callback) {
            callback.getClass();
            this.callback = callback;
         }

         public final DnsResolver.LookupCallback getCallback() {
            return this.callback;
         }
      }
   }
}
