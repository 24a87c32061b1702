package telleRa;

/**
 * Hands the load model of a task to its agents. A task whose model is set on the task itself
 * (info.enabled) gives each of its agents a copy, unless the agent has its own already.
 */
public class TaskGroupEditor {
	SettingNode root;

	public TaskGroupEditor(SettingNode root) {
		this.root = root;
	}

	/**
	 * Copies the task's model to those of its agents that have none.
	 */
	public void spread(SettingNode task) {
		if (task.data != null || task.info == null || !task.info.enabled || task.stats == null)
			return;
		for (int i = 0; i < task.getChildCount(); i++) {
			SettingNode agent = (SettingNode) task.getChildAt(i);
			if (agent.stats == null)
				agent.stats = task.stats.copy(false);
		}
	}

	/**
	 * Gives the task's model to its agents, which keep their own from then on.
	 */
	public void toAgents(SettingNode task) {
		if (task.data != null || task.info == null || !task.info.enabled || task.stats == null)
			return;
		spread(task);
		task.info.enabled = false;
		if (LicenseChecker.currentShell != null) {
			LicenseChecker.currentShell.propertiesPanel.refresh();
			LicenseChecker.currentShell.markChanged(true);
		}
	}

	/**
	 * Before a run every agent gets the model of its task where it has none.
	 */
	public void spreadAll() {
		for (SettingNode task = (SettingNode) root.getNextNode(); task != null; task = (SettingNode) task.getNextSibling())
			spread(task);
	}
}
