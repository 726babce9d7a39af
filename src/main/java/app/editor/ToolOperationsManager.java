/*
 * Gives the editor its own OperationsManager type, which inherits all behavior and adds no
 * members.
 */
package app.editor;

import com.ixlevia.photostudio.utils.OperationsManager;

public class ToolOperationsManager extends OperationsManager {
}
