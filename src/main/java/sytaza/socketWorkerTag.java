package sytaza;

/**
 * Tag for parallel worker managed by the rcommand handler.
 * 
 */
public interface socketWorkerTag {

}
