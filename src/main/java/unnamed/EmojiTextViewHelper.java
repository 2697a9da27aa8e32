/*
 * Keeps a TextView's input filters and transformation method in step with an emoji on/off flag.
 * The constructor picks one of two helpers, and every public method forwards to it. The enabled
 * helper appends its own EmojiFilter to the view's filters or strips all EmojiFilters out, and it
 * wraps or unwraps the transformation in EmojiTransformation. The other helper wraps an enabled
 * helper and forwards to it only while androidx.emoji2.text.c.i() returns true. Otherwise it
 * records the flag alone and leaves the view untouched.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

public final class EmojiTextViewHelper {
   public final EmojiTextViewHelper.TextViewHelper helper;

   /**
    * enabled=false selects the deferring helper, which still builds an enabled helper inside it.
    * true selects the enabled helper directly.
    */
   public EmojiTextViewHelper(TextView textView, boolean enabled) {
      NullChecks.checkNotNull(textView, "textView cannot be null");
      if (!enabled) {
         this.helper = new EmojiTextViewHelper.DisabledTextViewHelper(textView);
      } else {
         this.helper = new EmojiTextViewHelper.EnabledTextViewHelper(textView);
      }
   }

   public void setEnabled(boolean enabled) {
      this.helper.setEnabled(enabled);
   }

   public InputFilter[] filterInputs(InputFilter[] filters) {
      return this.helper.filterInputs(filters);
   }

   public void reapplyTransformation(boolean reapply) {
      this.helper.reapplyTransformation(reapply);
   }

   public static class DisabledTextViewHelper extends EmojiTextViewHelper.TextViewHelper {
      public final EmojiTextViewHelper.EnabledTextViewHelper enabledHelper;

      public DisabledTextViewHelper(TextView textView) {
         this.enabledHelper = new EmojiTextViewHelper.EnabledTextViewHelper(textView);
      }

      @Override
      public void setEnabled(boolean enabled) {
         // While skipping, only the flag is stored and the view is not rewritten. Later
         // filterInputs or reapplyTransformation calls made after the check passes use that stored
         // flag.
         if (this.shouldSkip()) {
            this.enabledHelper.setEnabledFlag(enabled);
         } else {
            this.enabledHelper.setEnabled(enabled);
         }

      }

      @Override
      public InputFilter[] filterInputs(InputFilter[] filters) {
         // While skipping, the caller's array is returned unchanged and no emoji filter is added.
         return this.shouldSkip() ? filters : this.enabledHelper.filterInputs(filters);
      }

      @Override
      public void reapplyTransformation(boolean reapply) {
         if (!this.shouldSkip()) {
            this.enabledHelper.reapplyTransformation(reapply);
         }

      }

      // Skips while emoji support has not been set up yet.
      public final boolean shouldSkip() {
         return !androidx.emoji2.text.c.i();
      }
   }

   public static class EnabledTextViewHelper extends EmojiTextViewHelper.TextViewHelper {
      public final TextView textView;
      public final EmojiFilter emojiFilter;
      /**
       * Starts true, so a fresh enabled helper adds its filter and wraps the transformation until
       * setEnabled(false) is called.
       */
      public boolean enabled = true;

      public EnabledTextViewHelper(TextView textView) {
         this.textView = textView;
         this.emojiFilter = new EmojiFilter(textView);
      }

      @Override
      public void setEnabled(boolean enabled) {
         // The flag is stored first because both apply steps read it. The transformation is
         // rewritten before the filters.
         this.enabled = enabled;
         this.applyTransformation();
         this.applyFilters();
      }

      public void setEnabledFlag(boolean enabled) {
         this.enabled = enabled;
      }

      public final void applyFilters() {
         InputFilter[] filters = this.textView.getFilters();
         InputFilter[] updated = this.filterInputs(filters);
         this.textView.setFilters(updated);
      }

      @Override
      public InputFilter[] filterInputs(InputFilter[] filters) {
         // Example: with enabled true, [a, b] becomes [a, b, emojiFilter]. With enabled false, [a,
         // E, b], where E is any EmojiFilter, becomes [a, b].
         return !this.enabled ? this.removeEmojiFilters(filters) : this.addEmojiFilter(filters);
      }

      @Override
      public void reapplyTransformation(boolean reapply) {
         if (reapply) {
            this.applyTransformation();
         }

      }

      public TransformationMethod resolveTransformation(TransformationMethod method) {
         return this.enabled ? this.wrapTransformation(method) : this.unwrapTransformation(method);
      }

      public final TransformationMethod unwrapTransformation(TransformationMethod method) {
         return method instanceof EmojiTransformation ? ((EmojiTransformation)method).getOriginalMethod() : method;
      }

      /**
       * An existing EmojiTransformation is returned as is, so repeated calls never nest wrappers.
       * A password transformation is also left unwrapped.
       */
      public final TransformationMethod wrapTransformation(TransformationMethod method) {
         if (method instanceof EmojiTransformation) {
            return method;
         }

         if (method instanceof PasswordTransformationMethod) {
            return method;
         }

         return new EmojiTransformation(method);
      }

      public void applyTransformation() {
         TransformationMethod method = this.resolveTransformation(this.textView.getTransformationMethod());
         this.textView.setTransformationMethod(method);
      }

      /**
       * Keys are the array positions of every EmojiFilter, including ones not owned by this
       * helper. Initial capacity is 1.
       */
      public final SparseArray findEmojiFilters(InputFilter[] filters) {
         SparseArray found = new SparseArray<>(1);

         for(int i = 0; i < filters.length; ++i) {
            InputFilter filter = filters[i];
            if (filter instanceof EmojiFilter) {
               found.put(i, filter);
            }
         }

         return found;
      }

      /**
       * Presence is tested by identity against this helper's own filter only. If found, the same
       * array is returned. Otherwise a copy one element longer is returned with the filter
       * appended last.
       */
      public final InputFilter[] addEmojiFilter(InputFilter[] filters) {
         int length = filters.length;

         for(int i = 0; i < length; ++i) {
            if (filters[i] == this.emojiFilter) {
               return filters;
            }
         }

         InputFilter[] result = new InputFilter[filters.length + 1];
         System.arraycopy(filters, 0, result, 0, length);
         result[length] = this.emojiFilter;
         return result;
      }

      /**
       * With no EmojiFilter present, the original array is returned rather than a copy. Example:
       * for [a, E, b], found holds key 1, so the result has length 3 − 1 = 2.
       */
      public final InputFilter[] removeEmojiFilters(InputFilter[] filters) {
         SparseArray found = this.findEmojiFilters(filters);
         if (found.size() == 0) {
            return filters;
         } else {
            int length = filters.length;
            InputFilter[] result = new InputFilter[filters.length - found.size()];
            int next = 0;

            for(int i = 0; i < length; ++i) {
               // A negative indexOfKey means position i was not recorded as an emoji filter, so
               // that filter is kept in its original order.
               if (found.indexOfKey(i) < 0) {
                  result[next] = filters[i];
                  ++next;
               }
            }

            return result;
         }
      }
   }

   /**
    * Both helpers implement this contract, letting the outer helper forward without knowing which
    * one it holds.
    */
   public abstract static class TextViewHelper {
      public abstract void setEnabled(boolean enabled);

      public abstract void reapplyTransformation(boolean reapply);

      public abstract InputFilter[] filterInputs(InputFilter[] filters);
   }
}
