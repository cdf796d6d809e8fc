package ir.braranix.app.coreui.screen.contract

/*
* @UiEvent class represents a template or definition of state data structure for view logic operations
*
*/

interface UiEvent
