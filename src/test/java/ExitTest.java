import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it runs in a JVM of its own, where no later test needs the MIDlet. */
public class ExitTest
{
  @Test
  public void exitDestroysTheMidlet() throws Exception
  {
    EmulatorHost.start();
    assertNotNull(MIDletBridge.getMIDletContext(First.instance));
    EmulatorHost.press(EmulatorHost.UP, EmulatorHost.FIRE);
    assertNull(MIDletBridge.getMIDletContext(First.instance));
  }
}
