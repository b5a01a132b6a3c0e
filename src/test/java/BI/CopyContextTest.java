/*
 * Exercises CopyContext's map from source objects to their destination copies. A handle from
 * addDstCopy looks up the copy, and mapping an object to itself gives an invalid handle that still
 * looks up the object. Entries added between beginIteration and endIteration are dropped at
 * endIteration. release gives the context back to a per-thread pool with a new hint.
 */
package BI;

import static org.junit.Assert.*;

import org.junit.Test;

public class CopyContextTest
{
  static final class U extends ObjectArray implements TrackedCopyable
  {
    U() { super(Object.class); }
  }

  @Test
  public void copyMapIterationsHintAndPool() throws Exception
  {
    TrackedCopyable a = new U(), a2 = new U(), b = new U(), b2 = new U(), c2 = new U();
    CopyContext ctx = CopyContext.getCopyInfo();
    long ha = ctx.addDstCopy(a, a2);
    assertSame(a2, ctx.getDstCopy(ha, a));
    assertSame(a2, new CopyContext(ctx).getDstCopy(ha, a));
    long same = ctx.addDstCopy(a, a);
    assertFalse(ctx.isValidCopyHandle(same));
    assertSame(a, ctx.getDstCopy(same, a));

    ctx.beginIteration();
    long hb = ctx.addDstCopy(b, b2);
    assertSame(b2, ctx.getDstCopy(hb, b));
    ctx.endIteration();
    assertSame(b, ctx.getDstCopy(hb, b));
    assertSame(a2, ctx.getDstCopy(ha, a));
    long hc = ctx.addDstCopy(b, c2);
    assertSame(c2, ctx.getDstCopy(hc, b));
    // hb's entry went away with the iteration, so its handle no longer validates even though b was
    // mapped again under hc.
    assertFalse(ctx.isValidCopyHandle(hb));

    int hint = ctx.getHint();
    ctx.release();
    CopyContext again = CopyContext.getCopyInfo();
    assertSame(ctx, again);
    assertNotEquals(hint, again.getHint());
    assertFalse(again.isValidCopyHandle(ha));

    CopyContext[] other = new CopyContext[1];
    Thread t = new Thread(() -> other[0] = CopyContext.getCopyInfo());
    // The context is released before the other thread asks, and that thread still gets a different
    // context while this thread gets the same one back.
    again.release();
    t.start();
    t.join();
    assertNotSame(ctx, other[0]);
    assertSame(ctx, CopyContext.getCopyInfo());
  }
}
