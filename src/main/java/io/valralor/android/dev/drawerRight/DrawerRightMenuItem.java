package io.valralor.android.dev.drawerRight;

/**
 * Položka pravého menu
 * Pravé menu je konkrétní
 * pro každá vydání zvůlášť
 */
public class DrawerRightMenuItem {
    public String id;
    public String title;

    /**
     * Both fields are stored as given and can be changed later, since they are public.
     */
    public DrawerRightMenuItem(String id, String title)
    {
        this.id = id;
        this.title = title;
    }
}
