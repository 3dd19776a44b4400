package unnamed;

import javax.swing.JFrame;

/**
 * Holder of a settings reference, two values and a shared frame
 */
public class FrameHolder {
	/** Settings reference */
	public NamedRef settings;

	/** Width */
	private double width;

	/** Height */
	public double height;

	/** Shared frame */
	private static JFrame frame;

	/**
	 * Constructor 
	 * @param settings settings reference
	 * @param x width value
	 * @param y height value
	 */
	public FrameHolder(NamedRef settings, double x, double y) {
		super();
		this.settings = settings;
		// Argument x is stored as width and y as height.
		this.width = x;
		this.height = y;
	}

	/**
	 * Empty constructor
	 */
	public FrameHolder() {
	}

	/** @return the frame */
	private static JFrame getFrame() {
		return frame;
	}

	/**
	 * @param frame the frame to set
	 */
	private static void setFrame(JFrame frame) {
		// The frame is static, so setting it replaces the one frame shared by every FrameHolder.
		FrameHolder.frame = frame;
	}	
}
