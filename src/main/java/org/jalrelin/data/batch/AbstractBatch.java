package org.jalrelin.data.batch;

/**
 * Contract for a periodically run job: the scheduler reads interval(), calls execute() and labels
 * it with getBatchName().
 */
public interface AbstractBatch {
	/**
	 * 実行間隔
	 * @return
	 */
	public int interval();
	/**
	 * バッチ実行
	 * @throws Exception 
	 */
	public void execute() throws Exception;
	/**
	 * バッチ名称
	 * @return
	 */
	public String getBatchName();
}
