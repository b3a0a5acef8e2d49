/*
 * Handles a tap that opens the card reader: each click first passes a descriptor of this onClick,
 * the listener and the view to SdkInitializer, then, if enough time has passed since the last
 * recorded tap, starts ReadUnregisteredCard for the held EdyHistory in READ_OTHER_CARDS mode. The
 * tap time is the static DoubleTapAspect.lastClickTime, so it is shared with every other listener
 * that reads it.
 */
package jp.belvevio.edyapp.android.view.unregisteredcard;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.autocharge3.SdkInitializer;
import app.crash.ErrorReporter;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.view.View;

public final class EdyHistoryClickListener implements View.OnClickListener
    {
        public static final Invocation.InvocationTarget joinPoint;

        public final EdyHistory history;

        static {
            final SignatureFactory factory = new SignatureFactory(EdyHistoryClickListener.class, "EdyHistory.java");
            joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.unregisteredcard.EdyHistory$1", "android.view.View", "view", "void"));
        }

        public EdyHistoryClickListener(final EdyHistory history) {
            this.history = history;
        }

        @Override
        public final void onClick(final View view) {
            SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, (Object)this, (Object)this, (Object)view));
            try {
                // ignore taps that come too soon after the previous one
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    ReadUnregisteredCard.start(this.history, ReadUnregisteredCard.Usage.READ_OTHER_CARDS);
                }
                else {
                    final long currentTimeMillis = System.currentTimeMillis();
                    // If the clock now reads earlier than the stored tap time, the stored time
                    // moves to 500 ms before now, e.g. stored 10,000 and now 9,000 gives 8,500, so
                    // it is no longer ahead of the clock.
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            }
            catch (Throwable t) {
                ErrorReporter.getInstance().report(t);
            }
        }
    }
