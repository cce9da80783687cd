import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A client script fetched from the script archive, decoded and run with its event's arguments. */
public class ScriptTest {
	@Test
	public void aScriptAddsItsArgumentsIntoAVarp() throws Exception {
		Archive12Ref.archive12 = TestServer.archive(12, 7);
		// the varps, as the loading sequence sizes them from the varp types
		FractalRenderer.palette = new int[16];
		ActionEvent2 event = new ActionEvent2();
		event.arguments = new Object[] {7, 30, 12};
		ScriptInterpreter.loadScript(event);
		assertEquals(42, VarState.instance.getVarp(0, 5));
	}

	@Test
	public void anEmptyNameIsNoSavedLogin() throws Exception {
		Archive12Ref.archive12 = TestServer.archive(12, 10);
		FractalRenderer.palette = new int[16];
		// an empty name from the login screen's field, a string of its own and not the literal ""
		Login.username = new String("");
		ActionEvent2 event = new ActionEvent2();
		event.arguments = new Object[] {10};
		ScriptInterpreter.loadScript(event);
		assertEquals(0, VarState.instance.getVarp(0, 5));
		Login.username = "alice";
		ScriptInterpreter.loadScript(event);
		assertEquals(1, VarState.instance.getVarp(0, 5));
	}
}
