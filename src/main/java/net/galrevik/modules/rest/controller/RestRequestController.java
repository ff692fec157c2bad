/*
 * Stub REST controller for the module: result builds a new empty BSON Document, and both throw
 * methods just return null without throwing.
 */
package net.galrevik.modules.rest.controller;

import eu.thesimplecloud.module.rest.controller.IController;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;

public class RestRequestController implements IController{

    public Document result(){
        return new Document();
    }

    public @NotNull Void throwNoSuchElement(){
        return null;
    }
    public @NotNull Void throwElementAlreadyExist(){
        return null;
    }

}
