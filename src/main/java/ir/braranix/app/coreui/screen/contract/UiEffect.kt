package ir.braranix.app.coreui.screen.contract

/*
* @UiEffect class represents a template or definition of state data structure for one-time-operations
*
*/

interface UiEffect
