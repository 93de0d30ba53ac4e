package com.privovia.hardware.ambulant.livetec;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds the windows the driver opens and works them as a person would. Clicks go
 * through the event queue, so a modal dialog they open does not block the test.
 */
public class SwingDriver {

	/**
	 * Each wait polls every 100 ms until this runs out, then fails with an AssertionError.
	 */
	private static final long TIMEOUT_MS = 20000;

	/** Waits for a showing window of the type. */
	public static <T extends Window> T window(Class<T> type) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			// getWindows lists hidden windows too, so only showing ones count; with two matches
			// the first in its order wins.
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					return type.cast(window);
				}
			}
			pause();
		}
		throw new AssertionError("no window " + type.getSimpleName());
	}

	/** Waits for a showing dialog that holds a component of the type. */
	public static JDialog dialogWith(Class<? extends Component> type) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				// find searches the dialog's whole component tree, so the component may sit at any
				// depth.
				if (window instanceof JDialog && window.isShowing() && find((JDialog) window, type) != null) {
					return (JDialog) window;
				}
			}
			pause();
		}
		throw new AssertionError("no dialog with " + type.getSimpleName());
	}

	/** Waits for a showing option pane and presses its button. */
	public static void answer(String buttonText) {
		// When no button has the text, button gives null and the method reference in click throws
		// a NullPointerException on this thread.
		click(button(dialogWith(JOptionPane.class), buttonText));
	}

	/** Answers the next option pane from another thread, for calls that block until it is answered. */
	public static void answerLater(String... buttonTexts) {
		// The answers go in order, each waiting up to the timeout for its own pane; the pause
		// gives a click time to act before the next search.
		Thread answering = new Thread(() -> {
			for (String text : buttonTexts) {
				answer(text);
				pause();
			}
		});
		// Daemon, so a thread still waiting for a pane does not keep the JVM alive. Its
		// AssertionError ends only this thread and never fails the test.
		answering.setDaemon(true);
		answering.start();
	}

	public static AbstractButton button(Container container, String text) {
		return find(container, AbstractButton.class, button -> text.equals(button.getText()));
	}

	public static <T extends Component> T find(Container container, Class<T> type) {
		return find(container, type, component -> true);
	}

	/** The first component of the type, depth first, that the test accepts; null when there is none. */
	public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		// The container passed in is never tested itself, only what it holds.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && test.test(type.cast(component))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void click(AbstractButton button) {
		// The pause gives the event thread 100 ms but does not wait for the click to finish.
		SwingUtilities.invokeLater(button::doClick);
		pause();
	}

	public static void onEdt(Runnable runnable) {
		try {
			// Must not be called on the event dispatch thread, where invokeAndWait throws. An
			// exception in the runnable becomes the cause of the AssertionError.
			SwingUtilities.invokeAndWait(runnable);
		} catch (InterruptedException | InvocationTargetException e) {
			throw new AssertionError(e);
		}
	}

	/** Disposes the open dialogs; their frame stays. */
	public static void closeDialogs() {
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				// Only owned windows go. Ownerless ones such as the frame stay, and windows
				// already disposed are skipped.
				if (window.isDisplayable() && window.getOwner() != null) {
					window.dispose();
				}
			}
		});
	}

	private static void pause() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller; the wait loops still poll until the
			// timeout.
			Thread.currentThread().interrupt();
		}
	}
}
