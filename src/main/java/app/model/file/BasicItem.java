/*
 * Tree item whose only behaviour is reporting the basic view type.
 */
package app.model.file;

import app.storage.ViewTypes;

import tree.ItemType;

public class BasicItem implements ItemType
{
    @Override
    public int getItemType()
    {
        return ViewTypes.BASIC;
    }
}
