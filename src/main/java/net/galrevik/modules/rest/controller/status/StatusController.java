package net.galrevik.modules.rest.controller.status;

public class StatusController {
}
