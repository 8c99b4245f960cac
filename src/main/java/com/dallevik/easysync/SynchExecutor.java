/*
 * Implements ISynchExecutor with a no-argument constructor, one taking an ISynchroTask, and
 * overrides of execute, cancel and complete. Every constructor and method throws a
 * RuntimeException as its only action, so no call here returns normally.
 */
package com.dallevik.easysync;

import com.dallevik.easysync.tasks.ISynchroTask;

/**
 * Base synchronization operations executor.
 * 
 */
public class SynchExecutor implements ISynchExecutor {
	public SynchExecutor() {
		throw new RuntimeException("Stub!");
	}

	public SynchExecutor(ISynchroTask task) {
		throw new RuntimeException("Stub!");
	}

	@Override
	public void execute() {
		throw new RuntimeException("Stub!");
	}

	@Override
	public void execute(ISynchroTask task) {
		throw new RuntimeException("Stub!");
	}

	@Override
	public void cancel() {
		throw new RuntimeException("Stub!");
	}

	@Override
	public void complete() {
		throw new RuntimeException("Stub!");
	}
}
