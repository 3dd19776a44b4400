package unnamed;

import javax.swing.JFrame;

/**
 * Holder of a schema, two values and a shared frame
 */
public class SchemaUsage {
	/** Schema */
	public SchemaRef schema;

	/** Hits */
	private double hits;

	/** Average open count */
	public double averageOpen;

	/** Shared frame */
	private static JFrame frame;

	/**
	 * Constructor 
	 * @param schema schema
	 * @param hits hits value
	 * @param averageOpen average open count
	 */
	public SchemaUsage(SchemaRef schema, double hits, double averageOpen) {
		super();
		this.schema = schema;
		this.hits = hits;
		this.averageOpen = averageOpen;
	}

	/**
	 * Empty constructor
	 */
	public SchemaUsage() {
	}

	/** @return the frame */
	private static JFrame getFrame() {
		return frame;
	}

	/**
	 * @param frame the frame to set
	 */
	private static void setFrame(JFrame frame) {
		// The frame is static, so setting it replaces the one frame shared by every SchemaUsage.
		SchemaUsage.frame = frame;
	}	
}
