/*
 * Forwards every insert, remove and attribute change in a watched Swing document to the owning
 * dialog's recalculate, going through one synchronized method so two calls through the same
 * listener never run at once.
 */
package telleRa;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 文本内容变化时通知更新
 *
 */
public  class DocumentUpdateListener implements DocumentListener {
	ModelBatchDialog owner;
	int index;

	public DocumentUpdateListener(ModelBatchDialog owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	// 更新
	public synchronized void update() {
		owner.recalculate();
	}

	// 数据插入
	public void insertUpdate(DocumentEvent e) {
		update();
	}

	// 数据移除
	public void removeUpdate(DocumentEvent e) {
		update();
	}

	// 数据变更
	public void changedUpdate(DocumentEvent e) {
		update();
	}
}
