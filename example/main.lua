-- What a Corona app writes to ask for an in-app review.
local reviewPopUp = require "plugin.reviewPopUp"

local function listener(event)
    print("event:", event.name, event.status, event.error)
    if event.status == "ready" then
        reviewPopUp.show(listener)
    end
end

reviewPopUp.init(listener, true)
