package it.miravan.otello.client.gui;

//-----------------------------------------------------------------------
/**
 * Class which acts as an anchor for resources under the classpath.
 * <p/>
 * This mechanism allows you to easily access resources inside a Jar file.
 */
public class ResourceAnchor
{
}
