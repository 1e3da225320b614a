/*
 * Runnable that calls SoundElement.prepare, which itself starts the audio load on another thread.
 */
package net.selrorel.engine.model;

class PreparePlayerTask implements Runnable {
	final SoundElement element;

	PreparePlayerTask(SoundElement element) {
		this.element = element;
	}

	@Override
	public void run() {
		this.element.prepare();
	}
}
