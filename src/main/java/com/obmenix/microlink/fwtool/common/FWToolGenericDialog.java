/*
 * Shows a JOptionPane box on the Swing event thread and blocks the caller until the user closes
 * it, keeping the pressed button for getReturnValue. On the event thread the box runs directly,
 * because invokeAndWait cannot be called from that thread.
 */
package com.obmenix.microlink.fwtool.common;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The wizard's message box. It shows on construction and returns when the user closes it, also
 * when built on a thread other than the event thread.
 */
public class FWToolGenericDialog {

	/**
	 * Starts as CLOSED_OPTION, which is the value a caller sees when its wait is interrupted
	 * first.
	 */
	private int returnValue = JOptionPane.CLOSED_OPTION;

	/**
	 * @param message
	 *            the text shown
	 * @param icon
	 *            an Icon to show instead of the one of the message type, or null
	 * @param messageType
	 *            a JOptionPane message type: -1 plain, 0 error, 1 information, 2 warning, 3 question
	 * @param parent
	 *            the frame the box is centred on
	 * @param isQuestion
	 *            true to ask with the buttons of optionType, false to show an OK button only
	 * @param optionType
	 *            a JOptionPane option type, such as YES_NO_OPTION
	 */
	public FWToolGenericDialog(String message, Object icon, int messageType, JFrame parent,
			boolean isQuestion, int optionType) {
		Runnable show = () -> {
			String title = Messages.getString("FWToolApp.AppTitle");
			// A non-Icon or null value passes null, so JOptionPane shows the message type's own
			// icon.
			javax.swing.Icon i = (icon instanceof javax.swing.Icon) ? (javax.swing.Icon) icon : null;
			if (isQuestion) {
				returnValue = JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType, i);
			} else {
				JOptionPane.showMessageDialog(parent, message, title, messageType, i);
				// A message box has only an OK button, so closing it in any way counts as
				// OK_OPTION.
				returnValue = JOptionPane.OK_OPTION;
			}
		};
		if (EventQueue.isDispatchThread()) {
			show.run();
		} else {
			try {
				EventQueue.invokeAndWait(show);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the caller's thread still sees it.
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				// An error inside the box is rethrown unchecked with its cause.
				throw new IllegalStateException(e.getCause());
			}
		}
	}

	/**
	 * @return the JOptionPane value of the button pressed, such as YES_OPTION.
	 */
	public int getReturnValue() {
		return returnValue;
	}
}
