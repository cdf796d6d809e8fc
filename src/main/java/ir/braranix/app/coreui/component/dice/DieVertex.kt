package ir.braranix.app.coreui.component.dice
