/*
 * Base for tree items, holding the checkbox state that the adapters' cascade logic reads and
 * writes.
 */
package app.model.file;

public class SelectableItem
{
    public boolean checked = false;
}
