/*
 * ObjectBox entity storing a cloud account, with dbId as its box id.
 */
package com.weltenix.smsshare2.automation;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class CloudAccount {

    @Id
    public long dbId;

    public int storageType;
    public String accountName;

    public String accountId;

    public String credentials;
}
