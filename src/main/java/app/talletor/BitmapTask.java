/*
 * Base for background jobs that hold an int pixel array with its width and height and report to a
 * TaskListener. start runs the subclass's run on a new thread, cancel interrupts that thread, and
 * release drops every held reference.
 */
package app.talletor;

public abstract class BitmapTask implements Runnable {
	protected int[] pixels;
	protected int[] result;
	protected TaskListener listener;
	protected int width;
	protected int height;

	private Thread worker;
	public BitmapTask(TaskListener listener) {
		this(null, listener, 0, 0);
	}
	
	/**
	 * Does nothing before start; the interrupt only sets a flag that run itself would have to
	 * check.
	 */
	public void cancel() {
		try {
			if (worker != null) {
				worker.interrupt();
			}
		} catch (Exception e) {
		}
	}
	
	public int[] getPixels() {
		return pixels;
	}
	
	public void release() {
		pixels = null;
		result = null;
		listener = null;
		worker = null;	
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getWidth() {
		return width;
	}
	
	public abstract void run();
	
	public void setResult(int[] result) {
		this.result = result;
	}
	
	public void start() {
		worker = new Thread(this);
		worker.start();
	}

	public BitmapTask(int[] pixels, TaskListener listener, int width, int height) {
		super();
		this.pixels = pixels;
		this.listener = listener;
		this.width = width;
		this.height = height;
	}
}
